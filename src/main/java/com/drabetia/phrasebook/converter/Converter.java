package com.drabetia.phrasebook.converter;

/**
 * MP3 to WAV converter: jlayer's converter (javazoom:jlayer 1.0.1) as it is.
 */
public class Converter extends javazoom.jl.converter.Converter {
}
