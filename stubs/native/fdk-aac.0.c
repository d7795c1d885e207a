/*
 * Stand-in for libfdk-aac.0.so, the Fraunhofer FDK AAC codec library that codec.Codec (and
 * BaseActivity.startConsult) load with System.loadLibrary("fdk-aac.0"). The live talk path uses Opus
 * and VP8 only; AAC (codec.AacEncoder/AacDecoder) is used by the recording path alone, so this
 * library only has to exist and load.
 */
const char *fdk_aac_standin_version(void) {
    return "fdk-aac stand-in";
}
