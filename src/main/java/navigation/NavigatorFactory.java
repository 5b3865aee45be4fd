/*
 * Looks up the Navigator for a class that serves as a navigation node.
 */
package navigation;

public interface NavigatorFactory {
    Navigator getNavigator(Class<?> navNode);
}
