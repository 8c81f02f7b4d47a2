// Stand-in for Minecraft's ResourceHandle (not the real game): a named slot for a frame-graph resource.
package com.mojang.blaze3d.resource;

public class ResourceHandle<T> {
    private final String name;
    private T value;

    public ResourceHandle(String name, T value) {
        this.name = name;
        this.value = value;
    }

    public String name() { return name; }
    public T get() { return value; }
    public void set(T value) { this.value = value; }
}
