/*
 * Declares an empty createContainer method that does nothing.
 */
package renbenix.view.method;

public class CreateContainer {
    public void createContainer() {}
}
