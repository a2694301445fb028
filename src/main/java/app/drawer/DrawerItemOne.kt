/*
 * Empty ToggleBase subclass whose behavior comes entirely from its parent class.
 */
package app.drawer

import app.base.ToggleBase

class DrawerItemOne : ToggleBase()
