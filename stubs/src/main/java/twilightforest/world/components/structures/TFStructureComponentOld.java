// Stand-in for Twilight Forest's twilightforest.world.components.structures.TFStructureComponentOld (a type C2ME-Forge only passes on).
package twilightforest.world.components.structures;

public abstract class TFStructureComponentOld {
}
