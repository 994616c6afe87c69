package com.torrabex.audio.core;

/**
 * The engine-sound parts that SoundSynthesizer plays, each through its own renderer.
 */
public enum SoundType {
    /**
     * Declaration order is the mixing order, as SoundSynthesizer keeps enabled types in an
     * EnumSet. NONE renders nothing.
     */
    SOUND_TYPE_NONE,
    SOUND_TYPE_SINGLE,
    SOUND_TYPE_ORDER,
    SOUND_TYPE_RANDOM,
    SOUND_TYPE_IDLING,
    SOUND_TYPE_ROAD_NOISE,
    SOUND_TYPE_GEAR,
    SOUND_TYPE_SHIFT,
    SOUND_TYPE_RPMLIMIT,
    SOUND_TYPE_TYRE_SQUEAL,
    SOUND_TYPE_GRAVEL,
    SOUND_TYPE_AIRBRAKE,
    SOUND_TYPE_STARTER
}
