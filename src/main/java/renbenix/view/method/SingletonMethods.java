/*
 * Lazily creates and hands out one shared SignedContainerMethods; the synchronized accessor makes
 * the first creation happen once across threads.
 */
package renbenix.view.method;

public class SingletonMethods {

    private static volatile SignedContainerMethods signedContainerMethods;

    private SingletonMethods() {
    }

    public static synchronized SignedContainerMethods getSignedContainerMethods() {
        if ( signedContainerMethods == null ) {
            signedContainerMethods= new SignedContainerMethods();
        }
        return signedContainerMethods;
    }
}
