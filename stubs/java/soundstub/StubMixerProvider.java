package soundstub;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in for the machine's sound device, which these machines lack: it gives the sound system
 * one mixer, {@link StubMixer}. It is registered in META-INF/services, and a program makes it the
 * default for output lines with the system property javax.sound.sampled.SourceDataLine set to
 * this class's name.
 */
public class StubMixerProvider extends MixerProvider {

	private static final StubMixer MIXER = new StubMixer();

	@Override
	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { MIXER.getMixerInfo() };
	}

	@Override
	public Mixer getMixer(Mixer.Info info) {
		return MIXER;
	}
}
