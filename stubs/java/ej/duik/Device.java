package ej.duik;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host's device: the front panel's widgets. The caller builds it from widgets, and
 * the newest one built is the device.
 */
public class Device {

	private static Device device;

	private final VisualObject[] widgets;

	public Device(VisualObject... widgets) {
		this.widgets = widgets.clone();
		device = this;
	}

	public static Device getDevice() {
		return device;
	}

	/**
	 * @return the widgets of the given type, in the order the device was built with
	 */
	public VisualObject[] getVisualObjects(Class<?> type) {
		List<VisualObject> found = new ArrayList<>();
		for (VisualObject widget : widgets) {
			if (type.isInstance(widget)) {
				found.add(widget);
			}
		}
		return found.toArray(new VisualObject[0]);
	}

	public VisualObject getVisualObject(Class<?> type, int index) {
		return getVisualObjects(type)[index];
	}
}
