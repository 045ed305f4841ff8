/*
 * Keeps direct access to client and game objects behind static helpers that hand back plain values
 * and Objects. readPlayer fills a caller-owned PlayerSnapshot for SignalSampler, readSwing and
 * observeTarget fill HitTracker records, and itemId and itemTags turn an item into strings. Most
 * helpers return a neutral value (0, false, empty, null) when the client, player or target is
 * missing. Mining progress comes from an optional installed MiningProgressSource held in a
 * volatile field, so a source set on one thread is visible to readers on another.
 */
package com.pririvex.compat;

import com.pririvex.client.signal.PlayerSnapshot;
import com.pririvex.client.signal.SignalSampler;
import com.pririvex.core.hit.HitTracker;
import com.pririvex.core.model.TintSpec;
import com.pririvex.core.util.Clamp;

import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1569;
import net.minecraft.class_1657;
import net.minecraft.class_1753;
import net.minecraft.class_1764;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2378;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3966;
import net.minecraft.class_4061;
import net.minecraft.class_746;

public final class McCompat {

    /**
     * Fixed reach values that entityReach and blockReach return whatever player is passed.
     */
    private static final float LEGACY_BLOCK_REACH = 4.5f;
    private static final float LEGACY_ENTITY_REACH = 3.0f;

    @FunctionalInterface
    public interface MiningProgressSource {
        float progress(class_310 mc);
    }

    /**
     * Null until setMiningProgressSource is called; miningProgress returns 0 while it is unset.
     */
    private static volatile MiningProgressSource miningProgressSource;

    private McCompat() {}

    public static void setMiningProgressSource(MiningProgressSource source) {
        miningProgressSource = source;
    }

    public static float partialTick(class_310 mc) {
        if (mc == null) return 0f;
        return mc.method_1488();
    }

    public static float entityReach(class_1657 player) {
        return LEGACY_ENTITY_REACH;
    }

    public static float blockReach(class_1657 player) {
        return LEGACY_BLOCK_REACH;
    }

    public static int useDuration(class_1799 stack, class_1657 player) {
        if (stack == null || stack.method_7960()) return 0;
        return stack.method_7935();
    }

    public static boolean isFirstPerson() {
        class_310 mc = class_310.method_1551();
        return mc != null && mc.field_1690 != null && mc.field_1690.method_31044().method_31034();
    }

    public static boolean isSpectator() {
        class_310 mc = class_310.method_1551();
        return mc != null && mc.field_1724 != null && mc.field_1724.method_7325();
    }

    /**
     * The source is called only when it is set and both field_1724 and field_1761 are non-null,
     * and its result is clamped to 0..1.
     */
    public static float miningProgress(class_310 mc) {
        MiningProgressSource s = miningProgressSource;
        if (s == null || mc == null || mc.field_1724 == null || mc.field_1761 == null) return 0f;
        return Clamp.f01(s.progress(mc));
    }

    public static boolean readPlayer(class_310 mc, float partialTick, PlayerSnapshot out) {
        // Cleared first, so fields not written below, such as the use fields when no item is in
        // use, hold their cleared values.
        out.clear();
        class_746 player = mc == null ? null : mc.field_1724;
        if (player == null) return false;
        out.sneak = player.method_18276();
        out.sprint = player.method_5624();
        out.elytra = player.method_6128();
        out.onGround = onGround(player);
        out.swimming = player.method_5681();
        out.underwater = player.method_5869();
        out.riding = player.method_5765();
        out.spectator = player.method_7325();
        out.firstPerson = isFirstPerson();
        class_243 vel = player.method_18798();
        out.horizontalSpeed = vel == null ? 0.0 : horizontalSpeed(vel);
        // Attack strength is read at the frame's partial tick for display, while indicatorStrength
        // uses 0 and also decides attackReady.
        out.attackStrength = player.method_7261(partialTick);
        out.attackDelayTicks = player.method_7279();
        out.attackIndicator = attackIndicator(mc);
        out.indicatorStrength = player.method_7261(0.0f);
        out.attackReady = attackReady(mc, player, out.indicatorStrength);
        class_1799 main = player.method_6047();
        // An empty stack maps to null, so SignalSampler's identity check treats all empty hands as
        // one item.
        out.mainItem = main == null || main.method_7960() ? null : main.method_7909();
        out.crossbowCharged = isChargedCrossbow(main) || isChargedCrossbow(player.method_6079());
        out.usingItem = player.method_6115();
        out.scoping = isScoping(player);
        if (out.usingItem) {
            class_1799 using = player.method_6030();
            class_1792 usingItem = using == null ? null : using.method_7909();
            out.useTicks = player.method_6048();
            // Codes 1, 2 and 3 name three specific items and 0 covers the rest. SignalSampler
            // treats any nonzero code as drawing and reads bowPower only for 1.
            out.useKind = usingItem == class_1802.field_8102 ? 1
                    : usingItem == class_1802.field_8399 ? 2
                    : usingItem == class_1802.field_8547 ? 3 : 0;
            if (out.useKind == 1) {
                out.bowPower = class_1753.method_7722(out.useTicks);
            }
            out.useDuration = useDuration(using, player);
            out.useRemaining = player.method_6014();
        }
        out.health = player.method_6032();
        out.maxHealth = player.method_6063();
        // Entity comes from field_1692 first. If that is null, field_1765 is used: an entity hit
        // yields its entity, and a block hit sets BLOCK and leaves the team colour at its cleared
        // value.
        class_1297 picked = mc.field_1692;
        if (picked == null) {
            class_239 hit = mc.field_1765;
            if (hit != null) {
                class_239.class_240 type = hit.method_17783();
                if (type == class_239.class_240.field_1331
                        && hit instanceof class_3966 eh) {
                    picked = eh.method_17782();
                } else if (type == class_239.class_240.field_1332) {
                    out.targetKind = TintSpec.Target.BLOCK.ordinal();
                }
            }
        }
        if (picked != null) {
            out.targetKind = classify(player, picked).ordinal();
            out.teamColorArgb = picked.method_22861();
        }
        out.miningProgress = miningProgress(mc);
        return true;
    }

    /**
     * Returns false for any attacker that is not a class_1657 or whose method_7325 is true. Target
     * fields are filled only when the target is a class_1309; other targets keep cleared values.
     */
    public static boolean readSwing(Object attacker, Object target,
                                    HitTracker.Swing out) {
        out.clear();
        if (!(attacker instanceof class_1657 player)) return false;
        if (player.method_7325()) return false;
        out.attackStrength = player.method_7261(0.5f);
        out.fallDistance = player.field_6017;
        out.onGround = onGround(player);
        out.onClimbable = player.method_6101();
        out.inWater = player.method_5799();
        out.blind = player.method_6059(class_1294.field_5919);
        out.passenger = player.method_5765();
        out.sprinting = player.method_5624();
        if (target instanceof class_1309 living) {
            out.targetLiving = true;
            out.targetAlive = living.method_5805();
            out.targetHealth = living.method_6032();
            out.targetHurtTime = living.field_6235;
            out.targetBlocking = living.method_6039();
        }
        return true;
    }

    public static boolean observeTarget(Object target, HitTracker.Observation out) {
        out.clear();
        if (!(target instanceof class_1309 living)) return false;
        out.health = living.method_6032();
        // dead requires health at or below 0, and removed requires positive health with
        // method_5805 false, so the two flags are never both true.
        out.dead = out.health <= 0.0f;
        out.removed = !out.dead && !living.method_5805();
        out.hurtTime = living.field_6235;
        return true;
    }

    public static String itemId(Object item) {
        if (!(item instanceof class_1792 i)) return "";
        // String.valueOf turns a null id into "null", which then fails the ':' test and yields "".
        // An id like "minecraft:stone" passes, while any id containing '@' is rejected.
        String id = String.valueOf(class_2378.field_11142.method_10221(i));
        if (id.isEmpty() || id.indexOf(':') < 0 || id.indexOf('@') >= 0) return "";
        return id;
    }

    /** The held item's tag ids, such as "minecraft:arrows"; empty for non-items. */
    public static Set<String> itemTags(Object item) {
        if (!(item instanceof class_1792 i)) return Set.of();
        // Builds a new set on every call; SignalSampler calls this only when the held item
        // changes.
        return i.method_40131().method_40228().map(tag -> tag.comp_327().toString()).collect(Collectors.toSet());
    }

    public static Object level(class_310 mc) { return mc == null ? null : mc.field_1687; }

    public static Object connection(class_310 mc) {
        return mc == null ? null : mc.method_1562();
    }

    public static boolean canSendChat() {
        class_310 mc = class_310.method_1551();
        return mc != null && mc.field_1724 != null && mc.method_1562() != null;
    }

    /**
     * Same guard as canSendChat; returns true once the message has been handed to the player with
     * a null second argument.
     */
    public static boolean sendChat(String message) {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null || mc.method_1562() == null) return false;
        mc.field_1724.method_44096(message, null);
        return true;
    }

    private static int attackIndicator(class_310 mc) {
        // Without options this reports 1, the same default SignalSampler uses. field_18152 maps to
        // 1, field_18153 to 2, and every other mode to 0.
        if (mc.field_1690 == null) return 1;
        class_4061 mode = mc.field_1690.method_42565().method_41753();
        return mode == class_4061.field_18152 ? 1
                : mode == class_4061.field_18153 ? 2
                : 0;
    }

    private static boolean attackReady(class_310 mc, class_1657 player, float strength) {
        // Ready needs a living class_1309 target, full strength, and a delay above
        // FASTEST_ATTACK_DELAY_TICKS, so anything with a delay of 5 ticks or less never reports
        // ready.
        return mc.field_1692 instanceof class_1309
                && !(strength < 1.0f)
                && player.method_7279() > SignalSampler.FASTEST_ATTACK_DELAY_TICKS
                && mc.field_1692.method_5805();
    }

    @SuppressWarnings("deprecation")
    private static boolean onGround(class_1657 player) {
        return player.method_24828();
    }

    @SuppressWarnings("deprecation")
    private static double horizontalSpeed(class_243 velocity) {
        return velocity.method_37267();
    }

    private static boolean isScoping(class_1657 player) {
        return player.method_31550();
    }

    private static boolean isChargedCrossbow(class_1799 stack) {
        return stack != null
                && stack.method_7909() == class_1802.field_8399
                && class_1764.method_7781(stack);
    }

    /**
     * Order matters: the player itself is NONE, and the team check runs before the class_1657 test
     * so teammates who are players are TEAM. class_1569 targets are HOSTILE and everything else is
     * PASSIVE.
     */
    private static TintSpec.Target classify(class_1657 self, class_1297 target) {
        if (target == self) return TintSpec.Target.NONE;
        if (self.method_5722(target)) return TintSpec.Target.TEAM;
        if (target instanceof class_1657) return TintSpec.Target.PLAYER;
        if (target instanceof class_1569) return TintSpec.Target.HOSTILE;
        return TintSpec.Target.PASSIVE;
    }
}
