// Stand-in for Minecraft's CharacterEvent (not the real game): one typed character (a code point) and modifiers.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint, int modifiers) {
    public String codepointAsString() {
        return Character.toString(codepoint);
    }
}
