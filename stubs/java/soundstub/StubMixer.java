/*
 * Offers only output lines, and each getLine call makes a new one; open and close do nothing, and
 * isOpen is always true.
 */
package soundstub;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

/**
 * Stand-in for the sound device's mixer: it gives output lines, {@link StubSourceDataLine}, as
 * many as asked for, and nothing else. It needs no opening.
 */
public class StubMixer extends StubLine implements Mixer {

	static final Line.Info LINE_INFO = new Line.Info(SourceDataLine.class);

	private static final Mixer.Info INFO = new Mixer.Info("Stub mixer", "soundstub",
			"Output lines that can write what they play to a WAV file", "1.0") {
	};

	@Override
	public Mixer.Info getMixerInfo() {
		return INFO;
	}

	@Override
	public boolean isLineSupported(Line.Info info) {
		return LINE_INFO.matches(info);
	}

	/**
	 * @return a new output line
	 */
	@Override
	public Line getLine(Line.Info info) {
		// In this stub the info argument is ignored, whereas the Mixer interface throws
		// IllegalArgumentException for a line it does not support.
		return new StubSourceDataLine();
	}

	/**
	 * @return {@link AudioSystem#NOT_SPECIFIED}: the lines can be mixed, without limit
	 */
	@Override
	public int getMaxLines(Line.Info info) {
		return AudioSystem.NOT_SPECIFIED;
	}

	@Override
	public Line.Info[] getSourceLineInfo() {
		return new Line.Info[] { LINE_INFO };
	}

	@Override
	public Line.Info[] getTargetLineInfo() {
		return new Line.Info[0];
	}

	@Override
	public Line.Info[] getSourceLineInfo(Line.Info info) {
		return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
	}

	@Override
	public Line.Info[] getTargetLineInfo(Line.Info info) {
		return new Line.Info[0];
	}

	@Override
	public Line[] getSourceLines() {
		return new Line[0];
	}

	@Override
	public Line[] getTargetLines() {
		return new Line[0];
	}

	@Override
	public void synchronize(Line[] lines, boolean maintainSync) {
		throw new IllegalArgumentException("synchronization not supported");
	}

	@Override
	public void unsynchronize(Line[] lines) {
	}

	@Override
	public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
		return false;
	}

	@Override
	public Line.Info getLineInfo() {
		return new Line.Info(Mixer.class);
	}

	@Override
	public void open() {
	}

	@Override
	public void close() {
	}

	@Override
	public boolean isOpen() {
		return true;
	}
}
