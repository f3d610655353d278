/*
 * Decides whether a server level counts as the secret world. Only the level matching
 * Level.f_46428_ can qualify. It then matches either a name value against SECRET_CODE or the
 * save's root folder name against LEVEL_ID.
 */
package com.evtenia.ghostpig.common.world;

import java.nio.file.Path;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

public final class GhostPigSecretWorld {
    public static final String SECRET_CODE = "010206";
    public static final String LEVEL_ID = "ghostpig_secret_010206";
    public static final String WORLD_NAME = "010206";

    private GhostPigSecretWorld() {
    }

    public static boolean isSecretServerLevel(ServerLevel level) {
        // Any other level returns false before the name checks, so only one level per server can
        // ever qualify.
        if (level.m_46472_() != Level.f_46428_) {
            return false;
        }

        // This first match needs an exact string equality. If it fails, the folder check below is
        // the fallback.
        if (SECRET_CODE.equals(level.m_7654_().m_129910_().m_5462_())) {
            return true;
        }

        // The path is made absolute and normalized first, so a relative root such as "." still
        // yields a real last folder name. getFileName can be null for a filesystem root, which
        // counts as no match.
        Path rootDirectory = level.m_7654_().m_129843_(LevelResource.f_78182_).toAbsolutePath().normalize();
        Path fileName = rootDirectory.getFileName();
        return fileName != null && LEVEL_ID.equals(fileName.toString());
    }
}
