// Stand-in for GeckoLib's GeoModel: names the geometry, texture and animation files of an animatable, and bakes the geometry into a model.
package software.bernie.geckolib.model;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.loading.json.raw.Bone;
import software.bernie.geckolib.loading.json.raw.Cube;
import software.bernie.geckolib.loading.json.raw.ModelProperties;
import software.bernie.geckolib.loading.object.BakedModelFactory;
import software.bernie.geckolib.loading.object.BoneStructure;
import software.bernie.geckolib.loading.object.GeometryTree;

public abstract class GeoModel<T extends GeoAnimatable>
{
    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    /** The baked models, one per geometry file, kept as GeckoLib keeps them after loading (a bone's hidden flag stays until set again). */
    private static final Map<ResourceLocation, BakedGeoModel> BAKED = new HashMap<>();

    /** The baked model of a geometry file, made from the file by its namespace's factory (GeckoLib's own otherwise). */
    public BakedGeoModel getBakedModel(ResourceLocation location)
    {
        return BAKED.computeIfAbsent(location, file -> BakedModelFactory.getForNamespace(file.m_135827_()).constructGeoModel(geometry(file)));
    }

    /** A geometry file's first geometry: its description and its bones (name, parent, pivot, rotation and cubes), each under its parent. */
    private static GeometryTree geometry(ResourceLocation file)
    {
        try (Reader reader = Minecraft.m_91087_().m_91098_().m_215597_(file))
        {
            JsonObject geometry = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
            Map<String, BoneStructure> bones = new LinkedHashMap<>();
            for (JsonElement element : geometry.getAsJsonArray("bones"))
            {
                JsonObject bone = element.getAsJsonObject();
                JsonArray cubes = bone.has("cubes") ? bone.getAsJsonArray("cubes") : new JsonArray();
                Cube[] baked = new Cube[cubes.size()];
                for (int i = 0; i < baked.length; i++)
                {
                    JsonObject cube = cubes.get(i).getAsJsonObject();
                    baked[i] = new Cube(null, null, vector(cube, "origin"), vector(cube, "pivot"), vector(cube, "rotation"), vector(cube, "size"));
                }
                String name = bone.get("name").getAsString();
                String parent = bone.has("parent") ? bone.get("parent").getAsString() : null;
                bones.put(name, new BoneStructure(new Bone(baked, null, null, name, null, parent, vector(bone, "pivot"), null, null,
                    vector(bone, "rotation")), new LinkedHashMap<>()));
            }
            Map<String, BoneStructure> top = new LinkedHashMap<>();
            for (BoneStructure bone : bones.values())
            {
                (bone.self().parent() == null ? top : bones.get(bone.self().parent()).children()).put(bone.self().name(), bone);
            }
            return new GeometryTree(top, new ModelProperties(geometry.getAsJsonObject("description").get("identifier").getAsString()));
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    /** Three numbers of a bone or cube (zero when the file leaves them out). */
    private static double[] vector(JsonObject json, String key)
    {
        double[] vector = new double[3];
        for (int i = 0; json.has(key) && i < 3; i++)
        {
            vector[i] = json.getAsJsonArray(key).get(i).getAsDouble();
        }
        return vector;
    }

    /** Each frame: every controller's state handler picks the animation for the animatable's state, then the model's own touches. */
    public void handleAnimations(T animatable, long instanceId, AnimationState<T> animationState)
    {
        AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);
        for (AnimationController<T> controller : manager.getAnimationControllers().values())
        {
            controller.process(animationState);
        }
        this.setCustomAnimations(animatable, instanceId, animationState);
    }

    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState)
    {
    }
}
