/*
 * Wraps a native object through its pointer in swigCPtr. The public constructor allocates it via
 * wrapperJNI, process passes the pointer with each call, and delete frees it once. Ownership is
 * recorded in swigCMemOwn, so only a proxy that owns the native object ever frees it.
 */
package com.drabetia.phrasebook;

/**
 * SWIG proxy of the native SoundStretch (SoundTouch) class of module "wrapper". The native
 * library is not part of this build, so the constructor throws UnsatisfiedLinkError.
 */
public class SoundStretch {
    private transient long swigCPtr;
    /**
     * When true, delete frees the native object. The protected constructor allows wrapping a
     * pointer this proxy does not own.
     */
    protected transient boolean swigCMemOwn;

    protected SoundStretch(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected static long getCPtr(SoundStretch obj) {
        // 0 stands for a null proxy on the native side.
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    /**
     * A fallback so the garbage collector frees the native object if delete was never called.
     */
    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        // Clearing the flag and the pointer makes repeated calls do nothing. synchronized keeps an
        // explicit delete and finalize from both freeing the object.
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                wrapperJNI.delete_SoundStretch(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    /** WAV in, WAV out; tempo and rate change in percent, pitch in semitones. */
    public void process(String inFile, String outFile, float tempo, float pitch, float rate) {
        wrapperJNI.SoundStretch_process(swigCPtr, this, inFile, outFile, tempo, pitch, rate);
    }

    public SoundStretch() {
        this(wrapperJNI.new_SoundStretch(), true);
    }
}
