/*
 * Runs the BodyCam sensor or wet-lens pass against a private source target whose colour texture
 * and view are swapped with the main target's. First the source is created or resized to match
 * main. Then the swap happens and the pass runs. If the pass does not report completion, the swap
 * is undone. If the target cannot be allocated, the legacy renderers are used and new attempts are
 * suppressed for ten seconds.
 */
package dev.veltalio;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.resource.GraphicsResourceAllocator;

import dev.veltalio.mixin.RenderTargetAccessor;

/** Movable GPU-owned source buffers for the combined BodyCam post chain. */
final class BodySensorTarget {
	private static TextureTarget source;
	private static long retryAfter;

	private BodySensorTarget() {
	}

	/** @return true when the sensor pass (or its legacy fallback) rendered. */
	static boolean render(RenderTarget main, GraphicsResourceAllocator allocator) {
		return render(main, allocator, false);
	}

	static boolean renderWet(RenderTarget main, GraphicsResourceAllocator allocator) {
		return render(main, allocator, true);
	}

	private static boolean fallback(RenderTarget main, GraphicsResourceAllocator allocator, boolean wet) {
		return wet ? WetLensRenderer.renderLegacy(main, allocator) : LensRenderer.renderLegacySensor(main, allocator);
	}

	private static boolean render(RenderTarget main, GraphicsResourceAllocator allocator, boolean wet) {
		// During the ten-second backoff set after an allocation failure, the legacy path runs
		// without touching source.
		if (System.nanoTime() < retryAfter) return fallback(main, allocator, wet);
		try {
			// A colour format mismatch rebuilds the target; a size mismatch alone only resizes it.
			if (source == null || source.getColorTexture().getFormat() != main.getColorTexture().getFormat()) {
				close();
				source = new TextureTarget("BodyCam sensor source", main.width, main.height, false, main.getColorTexture().getFormat());
			} else if (source.width != main.width || source.height != main.height) source.resize(main.width, main.height);
		} catch (RuntimeException failure) {
			// The ten-second backoff is stored as an absolute nanoTime deadline; the half-built
			// target is freed before falling back.
			retryAfter = System.nanoTime() + 10_000_000_000L;
			VeltaLio.LOG.warn("BodyCam sensor target unavailable; retaining legacy sensor", failure);
			close();
			return fallback(main, allocator, wet);
		}
		swapColor(main, source);
		boolean completed = false;
		try {
			completed = wet ? WetLensRenderer.renderDirect(main, source, allocator)
					: LensRenderer.renderBodySensor(main, source, allocator);
			return completed;
		} finally {
			// When the pass returns false or throws, a second swap gives main back its own colour
			// texture and view; on success main keeps the swapped attachments.
			if (!completed) swapColor(main, source);
		}
	}

	/**
	 * Only the colour texture and its view are exchanged through the accessor, and width, height
	 * and depth are left as they were, so two calls restore the original pairing.
	 */
	private static void swapColor(RenderTarget first, RenderTarget second) {
		var texture = first.getColorTexture();
		var view = first.getColorTextureView();
		var firstAccessor = (RenderTargetAccessor) first;
		var secondAccessor = (RenderTargetAccessor) second;
		firstAccessor.veltalio$color(second.getColorTexture());
		firstAccessor.veltalio$colorView(second.getColorTextureView());
		secondAccessor.veltalio$color(texture);
		secondAccessor.veltalio$colorView(view);
	}

	/**
	 * Frees the source buffers; the next render call recreates them from main's format and size.
	 */
	static void close() {
		if (source != null) {
			source.destroyBuffers();
			source = null;
		}
	}
}
