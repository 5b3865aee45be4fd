/*
 * Describes a navigation node by its routes, its target class and its parent navigator.
 */
package navigation;

import bus.event.core.Route;

public interface Navigator {
    Route[] getRoutes();

    Class<?> getTargetClass();

    Navigator getParent();
}
