package ej.duik;

/**
 * Stand-in for the host's front-panel widget base class.
 */
public class VisualObject {
}
