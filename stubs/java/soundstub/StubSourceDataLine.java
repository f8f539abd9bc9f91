package soundstub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.SourceDataLine;

/**
 * Stand-in for an output line of the sound device. Once started it plays the bytes written to its
 * buffer at the frame rate of its format, so {@link #write} blocks while the buffer is full, as on
 * a device. When the system property {@value #OUTPUT_PROPERTY} names a file at
 * {@link #open(AudioFormat, int)}, the bytes played are written there as a WAV file when the line
 * is closed; the silence while nothing is written is not kept.
 */
public class StubSourceDataLine extends StubLine implements SourceDataLine {

	public static final String OUTPUT_PROPERTY = "sound.output";

	/**
	 * Longest wait in milliseconds of a blocked write before it plays the buffer on.
	 */
	private static final int WAIT_MILLIS = 5;

	private final Object lock = new Object();

	private AudioFormat format;
	private byte[] buffer;
	private int queued;
	private boolean open;
	private boolean running;

	/**
	 * {@link System#nanoTime()} up to which the buffer has been played.
	 */
	private long playedUntil;

	private String output;
	private final ByteArrayOutputStream played = new ByteArrayOutputStream();

	@Override
	public void open(AudioFormat format, int bufferSize) {
		synchronized (lock) {
			this.format = format;
			buffer = new byte[bufferSize];
			output = System.getProperty(OUTPUT_PROPERTY);
			open = true;
		}
	}

	@Override
	public void start() {
		synchronized (lock) {
			if (!running) {
				running = true;
				playedUntil = System.nanoTime();
			}
		}
	}

	/**
	 * Queues the bytes, waiting while the buffer is full.
	 * 
	 * @return the number of bytes queued: all of them, unless the line is stopped or closed first
	 */
	@Override
	public int write(byte[] b, int off, int len) {
		synchronized (lock) {
			int written = 0;
			while (open) {
				play();
				int n = Math.min(len - written, buffer.length - queued);
				System.arraycopy(b, off + written, buffer, queued, n);
				queued += n;
				written += n;
				if (written == len || !running) {
					break;
				}
				try {
					lock.wait(WAIT_MILLIS);
				} catch (InterruptedException e) {
					// As on a device, stop or close ends a blocked write, an interrupt does not.
				}
			}
			return written;
		}
	}

	/**
	 * Plays what was queued up to now, then drops the rest.
	 */
	@Override
	public void flush() {
		synchronized (lock) {
			play();
			queued = 0;
		}
	}

	@Override
	public void stop() {
		synchronized (lock) {
			play();
			running = false;
		}
	}

	/**
	 * Drops what is queued and, when a file was named, writes the bytes played there as a WAV
	 * file.
	 */
	@Override
	public void close() {
		synchronized (lock) {
			if (!open) {
				return;
			}
			open = false;
			running = false;
			queued = 0;
			if (output != null) {
				byte[] bytes = played.toByteArray();
				AudioInputStream in = new AudioInputStream(new ByteArrayInputStream(bytes), format,
						bytes.length / format.getFrameSize());
				try {
					AudioSystem.write(in, AudioFileFormat.Type.WAVE, new File(output));
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}
		}
	}

	/**
	 * Takes out of the buffer the whole frames that the time since {@link #playedUntil} lets a
	 * running line play, and keeps them when they go to a file.
	 */
	private void play() {
		if (!running) {
			return;
		}
		long now = System.nanoTime();
		int frameSize = format.getFrameSize();
		long frames = (long) ((now - playedUntil) * (double) format.getFrameRate() / 1e9);
		int n = (int) Math.min(frames * frameSize, queued);
		if (output != null) {
			played.write(buffer, 0, n);
		}
		System.arraycopy(buffer, n, buffer, 0, queued - n);
		queued -= n;
		// A line with nothing queued plays silence until the next bytes come.
		playedUntil = queued == 0 ? now
				: playedUntil + (long) (n / frameSize * 1e9 / format.getFrameRate());
	}

	@Override
	public boolean isOpen() {
		synchronized (lock) {
			return open;
		}
	}

	@Override
	public boolean isRunning() {
		synchronized (lock) {
			return running;
		}
	}

	@Override
	public boolean isActive() {
		return isRunning();
	}

	@Override
	public AudioFormat getFormat() {
		return format;
	}

	@Override
	public Line.Info getLineInfo() {
		return StubMixer.LINE_INFO;
	}

	@Override
	public void open(AudioFormat format) {
		throw new UnsupportedOperationException("only open(AudioFormat, int)");
	}

	@Override
	public void open() {
		throw new UnsupportedOperationException("only open(AudioFormat, int)");
	}

	@Override
	public void drain() {
	}

	@Override
	public int getBufferSize() {
		synchronized (lock) {
			return buffer.length;
		}
	}

	@Override
	public int available() {
		synchronized (lock) {
			play();
			return buffer.length - queued;
		}
	}

	@Override
	public int getFramePosition() {
		return 0;
	}

	@Override
	public long getLongFramePosition() {
		return 0;
	}

	@Override
	public long getMicrosecondPosition() {
		return 0;
	}

	@Override
	public float getLevel() {
		return AudioSystem.NOT_SPECIFIED;
	}
}
