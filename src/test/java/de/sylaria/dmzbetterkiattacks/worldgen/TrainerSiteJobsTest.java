/*
 * Builds the dojo and training camp from the shipped structure JSON on flat test land once, before
 * any test, and keeps the level, floor positions and trainer mobs in static fields that every test
 * reads. The tests then check generation rules, saving and reloading a site piece, block
 * protection through Forge break and explosion events, trainer immunity to ki and explosion
 * damage, and the bypass command. Tests that switch a StructureProtectionConfig value set it back
 * in finally, since later tests expect protection on.
 */
package de.sylaria.dmzbetterkiattacks.worldgen;

import com.dragonminez.common.init.entities.ki.KiBlastEntity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import de.sylaria.dmzbetterkiattacks.omega.BrolyTrainer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import runner.Host;
import runner.HostRunner;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class TrainerSiteJobsTest {
    // Dojo around chunk (3000, 3000), camp around (3010, 3000): far from other tests' entities.
    static ServerLevel level;
    static BlockPos dojoFloor, campFloor, dojoGround;
    static Mob tien, broly;

    static JsonObject data(String path) throws Exception {
        // Reads a JSON resource under /data/dmzbetterkiattacks and fails, naming the path, when it
        // is missing.
        var in = TrainerSiteJobsTest.class.getResourceAsStream("/data/dmzbetterkiattacks/" + path);
        assertNotNull(in, path);
        try (in) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    static Structure decode(String name) throws Exception {
        JsonObject file = data("worldgen/structure/" + name + ".json");
        // The file's type must name the SITE structure type before its codec parses it.
        assertEquals(TrainerStructures.SITE.getId().toString(), file.get("type").getAsString());
        return TrainerStructures.SITE.get().codec().parse(file);
    }

    static Optional<StructureStart> generate(Structure structure, ChunkGenerator generator, int cx) {
        // Uses chunk (cx, 3000) and a RandomSource built from cx.
        return structure.generate(new Structure.GenerationContext(generator, new RandomState(), new RandomSource(cx),
                new ChunkPos(cx, 3000), level));
    }

    // Flat land (a ground layer at y 69, surface 70), then the host places the start chunk by chunk.
    static BlockPos build(String name, int cx) throws Exception {
        Block ground = new Block();
        // Ground spans one chunk before cx to two after on both axes, the same 4 by 4 chunks the
        // start is placed into below.
        for (int x = cx * 16 - 16; x < cx * 16 + 48; x++)
            for (int z = 3000 * 16 - 16; z < 3000 * 16 + 48; z++) level.setBlock(new BlockPos(x, 69, z), ground.m_49966_(), 2);
        // The generation test below refuses 70, 70 and 63, 308, while 63, 70 builds.
        ChunkGenerator generator = new ChunkGenerator(63, 70);
        StructureStart start = generate(decode(name), generator, cx).orElseThrow();
        for (int dx = -1; dx <= 2; dx++)
            for (int dz = -1; dz <= 2; dz++)
                start.placeInChunk(level, level.m_215010_(), generator, new RandomSource(), new ChunkPos(cx + dx, 3000 + dz));
        // The first block of chunk (cx + 1, 3001) at y 70; for the dojo that is x 48016, z 48016.
        return new BlockPos(cx * 16 + 16, 70, 3000 * 16 + 16);
    }

    static Mob trainer(BlockPos floor, String site) {
        // A 40 by 40 box from y 60 to 90; the two sites are 160 blocks apart, so each box sees
        // only its own trainer.
        List<Mob> found = new ArrayList<>(level.m_45976_(Mob.class, new AABB(floor.m_123341_() - 20, 60, floor.m_123343_() - 20,
                floor.m_123341_() + 20, 90, floor.m_123343_() + 20)));
        assertEquals(1, found.size(), site);
        Mob mob = found.get(0);
        assertEquals(site, mob.getPersistentData().m_128461_("BetterKiTrainerSite"));
        // Trainers stay put: persistent and without AI.
        assertTrue(mob.isPersistenceRequired() && mob.isNoAi());
        return mob;
    }

    @BeforeAll
    static void sites() throws Exception {
        Host.up();
        level = HostRunner.server.m_129783_();
        dojoFloor = build("tien_dojo", 3000);
        campFloor = build("broly_training_camp", 3010);
        // The block under the dojo centre, laid by build and not by the structure, so it is not
        // protected.
        dojoGround = dojoFloor.m_7918_(0, -1, 0);
        tien = trainer(dojoFloor, "tien_dojo");
        broly = trainer(campFloor, "broly_training_camp");
    }

    @Test
    void shippedDataDecodesAndBuildsBothSitesWithTheirTrainers() throws Exception {
        for (String name : List.of("tien_dojo", "broly_training_camp")) {
            JsonObject set = data("worldgen/structure_set/" + name + ".json");
            // Each structure set's first entry points at the structure of the same name.
            String structure = set.getAsJsonArray("structures").get(0).getAsJsonObject().get("structure").getAsString();
            assertEquals("dmzbetterkiattacks:" + name, structure);
            String biomes = data("worldgen/structure/" + name + ".json").get("biomes").getAsString();
            // Drops the leading character of the biomes reference, then loads the tag file by its
            // path part and checks that every listed biome id parses.
            ResourceLocation tag = ResourceLocation.m_135820_(biomes.substring(1));
            for (JsonElement biome : data("tags/worldgen/biome/" + tag.toString().split(":")[1] + ".json").getAsJsonArray("values"))
                assertNotNull(ResourceLocation.m_135820_(biome.getAsString()));
        }
        // The dojo's inner floor (f_50741_) covers the centre; the camp keeps its floor block (f_50334_) there.
        assertTrue(level.m_8055_(dojoFloor).m_60713_(Blocks.f_50741_));
        assertTrue(level.m_8055_(campFloor).m_60713_(Blocks.f_50334_));
        // The dojo trainer has the registered dragonminez:master_tien type; the camp's is a
        // BrolyTrainer.
        assertSame(ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("dragonminez", "master_tien")), tien.type());
        assertInstanceOf(BrolyTrainer.class, broly);
        // Recorded blocks are protected; the untouched ground under the floor is not.
        assertTrue(StructureProtection.protects(level, dojoFloor) && StructureProtection.protects(level, campFloor));
        assertFalse(StructureProtection.protects(level, dojoGround));
    }

    @Test
    void generationNeedsFlatLandAboveSeaAndBelowTheBuildLimit() throws Exception {
        Structure dojo = decode("tien_dojo");
        ChunkGenerator uneven = new ChunkGenerator(63, 70);
        // A point 16 blocks east of the chunk centre raised to 77 is enough to refuse the site.
        uneven.setHeight(3020 * 16 + 8 + 16, 3000 * 16 + 8, 77);
        assertTrue(generate(dojo, uneven, 3020).isEmpty());
        // A surface equal to the first value, and a height of 308, are both refused.
        assertTrue(generate(dojo, new ChunkGenerator(70, 70), 3020).isEmpty());
        assertTrue(generate(dojo, new ChunkGenerator(63, 308), 3020).isEmpty());
        ChunkGenerator gentle = new ChunkGenerator(63, 70);
        // A centre raised to 76 still generates, as a dojo piece.
        gentle.setHeight(3020 * 16 + 8, 3000 * 16 + 8, 76);
        StructureStart start = generate(dojo, gentle, 3020).orElseThrow();
        assertTrue(((TrainerSitePiece) start.m_73602_().get(0)).dojoSite());
    }

    @Test
    void savedPiecesKeepTheirRecordAndDoNotSpawnTheTrainerAgain() {
        // Fetches the dojo's saved start through the structure manager and takes its first piece.
        TrainerSitePiece piece = (TrainerSitePiece) level.m_215010_().m_220477_(new ChunkPos(dojoFloor),
                s -> s instanceof TrainerSiteStructure).get(0).m_73602_().get(0);
        StructurePieceSerializationContext context = new StructurePieceSerializationContext();
        CompoundTag tag = new CompoundTag();
        // Saves the piece; each pass loads a new piece from this tag.
        piece.m_183620_(context, tag);
        for (int pass = 0; pass < 2; pass++) {
            TrainerSitePiece loaded = (TrainerSitePiece) TrainerStructures.PIECE.get().load(context, tag);
            // The loaded record holds the floor but not the ground below it.
            assertTrue(loaded.dojoSite() && loaded.originalBlock(dojoFloor, level.m_8055_(dojoFloor)));
            assertFalse(loaded.originalBlock(dojoGround, level.m_8055_(dojoGround)));
            // Placing the loaded piece again over a 41 by 41 column must not add a second trainer,
            // which trainer() checks.
            loaded.m_213694_(level, level.m_215010_(), new ChunkGenerator(63, 70), new RandomSource(),
                    new BoundingBox(dojoFloor.m_123341_() - 20, -64, dojoFloor.m_123343_() - 20,
                            dojoFloor.m_123341_() + 20, 319, dojoFloor.m_123343_() + 20), new ChunkPos(dojoFloor), dojoFloor);
            trainer(dojoFloor, "tien_dojo");
            // A tag without the saved list rebuilds the record by replaying the layout.
            tag.m_128365_("OriginalStructureBlocks", new CompoundTag());
        }
    }

    @Test
    void breakingARecordedBlockIsCancelledUnlessAnOperatorSetTheBypass() {
        ServerPlayer visitor = Host.join("SiteVisitor", 0);
        // post returns true when a handler cancels the event: breaking the floor is refused,
        // breaking the ground is not.
        assertTrue(MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, dojoFloor, visitor)));
        assertFalse(MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, dojoGround, visitor)));
        // A flag without permission 2 does nothing.
        visitor.getPersistentData().m_128379_("BetterKiStructureBreakBypass", true);
        assertTrue(MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, campFloor, visitor)));
    }

    @Test
    void explosionsAndKiLeaveRecordedBlocksAlone() {
        KiBlastEntity ki = new KiBlastEntity(level, Host.up());
        // Both a sourceless explosion and one caused by a ki blast strip the two floors from the
        // affected list, leaving only the ground.
        for (Entity source : new Entity[] { null, ki }) {
            List<BlockPos> blocks = new ArrayList<>(List.of(dojoFloor, dojoGround, campFloor));
            MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, new Explosion(source), blocks));
            assertEquals(List.of(dojoGround), blocks);
        }
        // TrainerStructureKiMixin's rule; ki is governed by its own switch, plain blasts by theirs.
        assertTrue(StructureProtection.ki(level, campFloor));
        // With ki protection off, a ki-caused explosion keeps the floor in its list.
        StructureProtectionConfig.KI.set(false);
        try {
            assertFalse(StructureProtection.ki(level, campFloor));
            List<BlockPos> blocks = new ArrayList<>(List.of(dojoFloor));
            MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, new Explosion(ki), blocks));
            assertEquals(List.of(dojoFloor), blocks);
        } finally {
            StructureProtectionConfig.KI.set(true);
        }
        // A disabled site kind is not protected.
        StructureProtectionConfig.DOJO.set(false);
        try {
            assertFalse(StructureProtection.protects(level, dojoFloor));
            assertTrue(StructureProtection.protects(level, campFloor));
        } finally {
            StructureProtectionConfig.DOJO.set(true);
        }
    }

    @Test
    void taggedTrainersIgnoreKiAndExplosionsButNotOtherDamage() {
        // One damage type carrying the DamageTypeTags.f_268415_ tag and one with no tags.
        DamageType blast = new DamageType("explosion", Set.of(DamageTypeTags.f_268415_));
        DamageType punch = new DamageType("player", Set.of());
        KiBlastEntity ki = new KiBlastEntity(level, Host.up());
        // Tien refuses the tagged damage; Broly refuses untagged damage whose direct source is a
        // ki blast, but not the same damage with no source.
        assertTrue(MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(tien, new DamageSource(blast, null, null))));
        assertTrue(MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(broly, new DamageSource(punch, ki, Host.up()))));
        assertFalse(MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(broly, new DamageSource(punch, null, null))));
    }

    @Test
    void bypassCommandSetsTheFlagOrIsRefused() {
        // At permission level 2 the command returns null on success, sets the flag, reports it and
        // lets the admin break the floor.
        ServerPlayer admin = Host.join("SiteAdmin", 2);
        assertNull(HostRunner.command(admin, "/betterkiattacks structureprotection bypass true"));
        assertTrue(admin.getPersistentData().m_128471_("BetterKiStructureBreakBypass"));
        assertTrue(admin.messages().stream().anyMatch(m -> m.contains("block-breaking bypass: true")), admin.messages().toString());
        assertFalse(MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, dojoFloor, admin)));

        StructureProtectionConfig.ADMIN.set(false);
        // With admin bypass off, the command is refused with this message and the flag stays set.
        try {
            assertEquals("Structure protection admin bypass is disabled in server config.",
                    HostRunner.command(admin, "/betterkiattacks structureprotection bypass false"));
            assertTrue(admin.getPersistentData().m_128471_("BetterKiStructureBreakBypass"));
            // Turning the option off also stops honouring flags already set.
            assertTrue(MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, dojoFloor, admin)));
        } finally {
            StructureProtectionConfig.ADMIN.set(true);
        }
        ServerPlayer guest = Host.join("SiteGuest", 0);
        // A level-0 player gets a non-null refusal and no flag.
        assertNotNull(HostRunner.command(guest, "/betterkiattacks structureprotection bypass true"));
        assertFalse(guest.getPersistentData().m_128471_("BetterKiStructureBreakBypass"));
    }
}
