package net.simonvt.menudrawer;

/**
 * Stand-in for the drawer library's side of the screen the menu comes from.
 */
public enum Position {
	LEFT, RIGHT
}
