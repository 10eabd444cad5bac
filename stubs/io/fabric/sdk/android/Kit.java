// Stand-in for Fabric: base class of the kits handed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
