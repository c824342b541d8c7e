// Stand-in for Forge 1.16's RenderGameOverlayEvent: nothing is drawn, so it is never posted.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraftforge.eventbus.api.Event;

public class RenderGameOverlayEvent extends Event {
    private final MatrixStack matrix;
    private final ElementType type;

    public RenderGameOverlayEvent(MatrixStack matrix, ElementType type) { this.matrix = matrix; this.type = type; }

    public MatrixStack getMatrixStack() { return matrix; }
    public ElementType getType() { return type; }

    /**
     * Only ALL exists here; Forge's enum lists every HUD element.
     */
    public enum ElementType { ALL }

    public static class Post extends RenderGameOverlayEvent {
        public Post(MatrixStack matrix, ElementType type) { super(matrix, type); }
    }
}
