/*
 * Bakes GeckoLib geometry for this mod's namespace, keeping the default handling for ordinary
 * cubes and also turning each bone's poly mesh into quads. constructGeoModel walks the top-level
 * bones and constructBone recurses through children. For each bone it adds the ordinary cubes
 * through the default factory, then one extra cube holding every usable mesh face. Faces are read
 * as index triples into the mesh's flat position, normal and UV arrays, with x mirrored and
 * positions scaled by 1/16.
 */
package com.evtenia.ghostpig.client;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.cache.object.GeoQuad;
import software.bernie.geckolib.cache.object.GeoVertex;
import software.bernie.geckolib.loading.json.raw.Bone;
import software.bernie.geckolib.loading.json.raw.Cube;
import software.bernie.geckolib.loading.json.raw.ModelProperties;
import software.bernie.geckolib.loading.json.raw.PolyMesh;
import software.bernie.geckolib.loading.json.raw.PolysUnion;
import software.bernie.geckolib.loading.object.BakedModelFactory;
import software.bernie.geckolib.loading.object.BoneStructure;
import software.bernie.geckolib.loading.object.GeometryTree;
import software.bernie.geckolib.util.RenderUtils;

public final class GhostPigPolyMeshModelFactory implements BakedModelFactory {
    /**
     * Positions are divided by 16, so a mesh position of (8, 16, -4) becomes (-0.5, 1.0, -0.25)
     * after the x mirror.
     */
    private static final float MODEL_UNIT = 1.0F / 16.0F;

    private final BakedModelFactory cubeFactory = BakedModelFactory.DEFAULT_FACTORY;

    @Override
    public BakedGeoModel constructGeoModel(GeometryTree geometryTree) {
        List<GeoBone> bones = new ArrayList<>();
        for (BoneStructure structure : geometryTree.topLevelBones().values()) {
            // Top-level bones get a null parent; the recursion in constructBone supplies the
            // parent of each other bone.
            bones.add(constructBone(structure, geometryTree.properties(), null));
        }

        return new BakedGeoModel(bones, geometryTree.properties());
    }

    @Override
    public GeoBone constructBone(BoneStructure boneStructure, ModelProperties properties, @Nullable GeoBone parent) {
        Bone rawBone = boneStructure.self();
        GeoBone bone = new GeoBone(parent, rawBone.name(), rawBone.mirror(), rawBone.inflate(), rawBone.neverRender(), rawBone.reset());

        Vec3 rotation = RenderUtils.arrayToVec(rawBone.rotation());
        Vec3 pivot = RenderUtils.arrayToVec(rawBone.pivot());
        // Rotations are converted from degrees with X and Y negated and Z kept, and the pivot's x
        // is negated, matching the x mirror applied to mesh positions.
        bone.updateRotation(
                (float) Math.toRadians(-rotation.f_82479_),
                (float) Math.toRadians(-rotation.f_82480_),
                (float) Math.toRadians(rotation.f_82481_)
        );
        bone.updatePivot((float) -pivot.f_82479_, (float) pivot.f_82480_, (float) pivot.f_82481_);

        for (Cube cube : rawBone.cubes()) {
            bone.getCubes().add(constructCube(cube, properties, bone));
        }

        // The mesh cube is added after the regular cubes and is left out only when the bone has no
        // mesh or no usable face.
        GeoCube polyMeshCube = constructPolyMeshCube(rawBone.polyMesh());
        if (polyMeshCube != null) {
            bone.getCubes().add(polyMeshCube);
        }

        // Children are built after this bone's own cubes, each with this bone as its parent.
        for (BoneStructure child : boneStructure.children().values()) {
            bone.getChildBones().add(constructBone(child, properties, bone));
        }

        return bone;
    }

    @Override
    public GeoCube constructCube(Cube cube, ModelProperties properties, GeoBone bone) {
        return cubeFactory.constructCube(cube, properties, bone);
    }

    @Nullable
    private GeoCube constructPolyMeshCube(@Nullable PolyMesh polyMesh) {
        if (polyMesh == null) {
            return null;
        }

        PolysUnion polysUnion = polyMesh.polysUnion();
        // A missing or empty union yields no cube; faces that constructFace rejects are dropped
        // one at a time.
        if (polysUnion == null || polysUnion.union().length == 0) {
            return null;
        }

        List<GeoQuad> quads = new ArrayList<>(polysUnion.union().length);
        for (double[][] face : polysUnion.union()) {
            GeoQuad quad = constructFace(face, polyMesh.positions(), polyMesh.normals(), polyMesh.uvs());
            if (quad != null) {
                quads.add(quad);
            }
        }

        if (quads.isEmpty()) {
            return null;
        }

        // All mesh quads share one cube, built with the same Vec3.f_82478_ constant for its second
        // and third arguments, a unit size vector, no inflate and no mirroring.
        return new GeoCube(
                quads.toArray(GeoQuad[]::new),
                Vec3.f_82478_,
                Vec3.f_82478_,
                new Vec3(1.0D, 1.0D, 1.0D),
                0.0D,
                false
        );
    }

    @Nullable
    private GeoQuad constructFace(double[][] face, double[] positions, double[] normals, double[] uvs) {
        // Fewer than three vertices cannot form a face.
        if (face.length < 3) {
            return null;
        }

        // Triangles repeat their last vertex to fill the fourth slot of the quad
        GeoVertex[] vertices = new GeoVertex[4];
        Vector3f normal = null;
        for (int index = 0; index < vertices.length; index++) {
            // Taking min(index, length - 1) means a triangle fills slots 0, 1 and 2 from its
            // vertices and slot 3 repeats vertex 2; a face with more than four vertices keeps only
            // its first four.
            double[] faceVertex = face[Math.min(index, face.length - 1)];
            int positionIndex = index(faceVertex, 0);
            int normalIndex = index(faceVertex, 1);
            int uvIndex = index(faceVertex, 2);
            vertices[index] = vertexAt(positionIndex, uvIndex, positions, uvs);
            // The normal comes from the first vertex that has a valid normal index; later normal
            // indices are not read.
            if (normal == null) {
                normal = normalAt(normalIndex, normals);
            }
        }

        // Without a usable normal, the face normal is computed from its vertex positions instead.
        if (normal == null || normal.lengthSquared() <= 0.0001F) {
            normal = calculateNormal(vertices);
        }
        normal.normalize();

        // Every quad is given Direction.NORTH whichever way it faces.
        return new GeoQuad(vertices, normal, Direction.NORTH);
    }

    private static int index(double[] vertex, int offset) {
        // A missing component gives -1, which the lookups below treat as out of range.
        return vertex.length > offset ? (int) vertex[offset] : -1;
    }

    private static GeoVertex vertexAt(int positionIndex, int uvIndex, double[] positions, double[] uvs) {
        int positionOffset = positionIndex * 3;
        int uvOffset = uvIndex * 2;

        float x = 0.0F;
        float y = 0.0F;
        float z = 0.0F;
        float u = 0.0F;
        float v = 0.0F;

        // Out-of-range indices leave the vertex at the origin with UV (0, 0) instead of throwing.
        if (positionOffset >= 0 && positionOffset + 2 < positions.length) {
            x = (float) (-positions[positionOffset] * MODEL_UNIT);
            y = (float) (positions[positionOffset + 1] * MODEL_UNIT);
            z = (float) (positions[positionOffset + 2] * MODEL_UNIT);
        }

        if (uvOffset >= 0 && uvOffset + 1 < uvs.length) {
            u = (float) uvs[uvOffset];
            // V is flipped, so a stored UV of (0.25, 0.75) becomes (0.25, 0.25).
            v = 1.0F - (float) uvs[uvOffset + 1];
        }

        return new GeoVertex(new Vector3f(x, y, z), u, v);
    }

    @Nullable
    private static Vector3f normalAt(int normalIndex, double[] normals) {
        int normalOffset = normalIndex * 3;
        if (normalOffset < 0 || normalOffset + 2 >= normals.length) {
            return null;
        }

        // X is negated to match the mirrored positions.
        return new Vector3f((float) -normals[normalOffset], (float) normals[normalOffset + 1], (float) normals[normalOffset + 2]);
    }

    private static Vector3f calculateNormal(GeoVertex[] vertices) {
        // The normal is the cross product of the edges from vertex 0 to vertices 1 and 2; a
        // degenerate face, such as three collinear points, falls back to straight up (0, 1, 0).
        Vector3f edgeA = new Vector3f(vertices[1].position()).sub(vertices[0].position());
        Vector3f edgeB = new Vector3f(vertices[2].position()).sub(vertices[0].position());
        Vector3f normal = edgeA.cross(edgeB);
        return normal.lengthSquared() <= 0.0001F ? new Vector3f(0.0F, 1.0F, 0.0F) : normal;
    }
}
