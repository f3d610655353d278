// Stand-in for GeckoLib's BakedModelFactory: bakes a geometry tree into a model; one factory per namespace may replace the builtin one.
package software.bernie.geckolib.loading.object;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.cache.object.GeoQuad;
import software.bernie.geckolib.loading.json.raw.Bone;
import software.bernie.geckolib.loading.json.raw.Cube;
import software.bernie.geckolib.loading.json.raw.ModelProperties;
import software.bernie.geckolib.util.RenderUtils;

public interface BakedModelFactory
{
    BakedModelFactory DEFAULT_FACTORY = new Builtin();

    BakedGeoModel constructGeoModel(GeometryTree geometryTree);

    GeoBone constructBone(BoneStructure boneStructure, ModelProperties properties, @Nullable GeoBone parent);

    GeoCube constructCube(Cube cube, ModelProperties properties, GeoBone bone);

    static BakedModelFactory getForNamespace(String namespace)
    {
        return Factories.FACTORIES.getOrDefault(namespace, DEFAULT_FACTORY);
    }

    static void register(String namespace, BakedModelFactory factory)
    {
        Factories.FACTORIES.put(namespace, factory);
    }

    final class Factories
    {
        private static final Map<String, BakedModelFactory> FACTORIES = new HashMap<>();

        private Factories()
        {
        }
    }

    /** GeckoLib's own baking: bones with their cubes and children; a cube's faces are not built (no vertex is ever drawn here). */
    final class Builtin implements BakedModelFactory
    {
        @Override
        public BakedGeoModel constructGeoModel(GeometryTree geometryTree)
        {
            List<GeoBone> bones = new ArrayList<>();
            for (BoneStructure structure : geometryTree.topLevelBones().values())
            {
                bones.add(this.constructBone(structure, geometryTree.properties(), null));
            }
            return new BakedGeoModel(bones, geometryTree.properties());
        }

        @Override
        public GeoBone constructBone(BoneStructure boneStructure, ModelProperties properties, @Nullable GeoBone parent)
        {
            Bone raw = boneStructure.self();
            // The bone's pivot and rotation from the file are never applied here, so both stay
            // zero; GeckoLib's builtin factory sets them on the new bone before adding its cubes.
            GeoBone bone = new GeoBone(parent, raw.name(), raw.mirror(), raw.inflate(), raw.neverRender(), raw.reset());
            for (Cube cube : raw.cubes())
            {
                bone.getCubes().add(this.constructCube(cube, properties, bone));
            }
            for (BoneStructure child : boneStructure.children().values())
            {
                bone.getChildBones().add(this.constructBone(child, properties, bone));
            }
            return bone;
        }

        @Override
        public GeoCube constructCube(Cube cube, ModelProperties properties, GeoBone bone)
        {
            // A cube without its own inflate or mirror gets 0 and false here, and its pivot,
            // rotation and size are kept as read; GeckoLib falls back to the bone's inflate and
            // mirror and builds the faces.
            return new GeoCube(new GeoQuad[0], RenderUtils.arrayToVec(cube.pivot()), RenderUtils.arrayToVec(cube.rotation()),
                RenderUtils.arrayToVec(cube.size()), cube.inflate() == null ? 0.0 : cube.inflate(), Boolean.TRUE.equals(cube.mirror()));
        }
    }
}
