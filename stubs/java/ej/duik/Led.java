package ej.duik;

/**
 * Stand-in for the host's LED widget: it shows the intensity last set.
 */
public class Led extends VisualObject {

	private int intensity;

	public int getIntensity() {
		return intensity;
	}

	public void setIntensity(int intensity) {
		this.intensity = intensity;
	}
}
