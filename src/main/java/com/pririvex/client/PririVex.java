package com.pririvex.client;

import com.pririvex.client.config.ConfigIo;
import com.pririvex.client.config.ConfigSchema;
import com.pririvex.client.render.CrosshairCanvas;
import com.pririvex.client.render.CrosshairPainter;
import com.pririvex.client.render.HitMarkerPainter;
import com.pririvex.client.render.RingPainter;
import com.pririvex.client.signal.SignalSampler;
import com.pririvex.compat.KeyCompat;
import com.pririvex.compat.McCompat;
import com.pririvex.compat.ModLog;
import com.pririvex.compat.Platform;
import com.pririvex.compat.ScreenCompat;
import com.pririvex.core.codec.CodeReader;
import com.pririvex.core.codec.CodecResult;
import com.pririvex.core.geometry.Signals;
import com.pririvex.core.hit.HitTracker;
import com.pririvex.core.model.CrosshairProfile;
import com.pririvex.core.model.CrosshairSpec;
import com.pririvex.core.profile.ContextResolver;
import com.pririvex.core.profile.ProfileSlot;
import com.pririvex.core.profile.ProfileStore;
import com.pririvex.core.util.Clamp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_437;

/**
 * Wires the profile store, context resolver and config I/O into the client
 * tick and the crosshair render hook.
 *
 * <h2>Per-tick flow</h2>
 * <ol>
 *   <li>{@link #onClientTick()} — notice world and connection changes
 *       (compared by identity), advance pending hits, drain keybinds and
 *       flush a due config save.</li>
 *   <li>{@link #onRenderCrosshair} — sample the local player into
 *       {@link Signals}, resolve the active {@link CrosshairSpec}, apply the
 *       hit markers and paint the crosshair and the attack indicator.</li>
 * </ol>
 */
public final class PririVex {
    private static final ModLog LOG = ModLog.get(Platform.MOD_ID);

    public static final String KEY_OPEN = "key.pririvex.open";
    public static final String KEY_NEXT = "key.pririvex.next_profile";
    public static final String KEY_PREVIOUS = "key.pririvex.previous_profile";
    public static final String KEY_TOGGLE = "key.pririvex.toggle";

    private static final PririVex INSTANCE = new PririVex();

    private final ProfileStore store = new ProfileStore();
    private final ContextResolver resolver = new ContextResolver();
    private final ConfigIo configIo = new ConfigIo();
    private final SignalSampler sampler = new SignalSampler();
    private final HitMarkerPainter hitMarkers = new HitMarkerPainter();
    private final HitTracker hitTracker = new HitTracker();
    private final HitTracker.Swing swing = new HitTracker.Swing();
    private final HitTracker.Probe hitProbe = McCompat::observeTarget;
    private final HitTracker.Sink hitSink = outcome -> recordHit(hitKindOf(outcome));
    private final RingPainter ringPainter = new RingPainter();

    private final class_304 openKey = KeyCompat.createUnbound(KEY_OPEN);
    private final class_304 nextKey = KeyCompat.createUnbound(KEY_NEXT);
    private final class_304 previousKey = KeyCompat.createUnbound(KEY_PREVIOUS);
    private final class_304 toggleKey = KeyCompat.createUnbound(KEY_TOGGLE);

    // ---- share codes awaiting an Import click ----
    //
    // Each decoded code is kept under an opaque token for the current
    // connection. Bounded: the least recently used entry is evicted once more
    // than MAX_SESSION_TOKENS are held.
    public static final int MAX_SESSION_TOKENS = 64;
    /**
     * Access-ordered map: get() in pendingImport and takeImport counts as a use, so a token that
     * is looked at moves to the young end. Eviction removes entries here only, so
     * sessionImportsByCode can hold tokens that no longer exist until pruneCodeIndex trims them.
     */
    private final LinkedHashMap<Integer, PendingImport> sessionImports = new LinkedHashMap<>(
            16, 0.75f, true) {
        private static final long serialVersionUID = 1L;

        @Override
        protected boolean removeEldestEntry(Map.Entry<Integer, PendingImport> eldest) {
            // Runs after each put, so the map never holds more than 64 entries once a put returns.
            // For example, the 65th put evicts the least recently used token.
            return size() > MAX_SESSION_TOKENS;
        }
    };
    /** Normalized share code → token, so offering the same code again reuses its token. */
    private final Map<String, Integer> sessionImportsByCode = new LinkedHashMap<>();

    /** Context → profile slot overrides loaded from config; consulted by {@link #resolve}. */
    private Map<String, Integer> bindings = Map.of();

    private boolean enabled;
    private boolean vanillaAttackIndicator = true;
    private boolean fixVanillaAlignment;
    private final List<String> toursSeen = new ArrayList<>();

    private boolean loaded;

    /**
     * Set when the crosshair renderer throws; the vanilla crosshair is used
     * until {@link #clearRenderFault()} is called.
     */
    private boolean renderFaulted;

    private boolean hitFaulted;

    /** Next share token; resets to 1 so a token is never zero or negative. */
    private int nextToken = 1;

    /** Level we were last seen in, held weakly and compared by identity. */
    private WeakReference<Object> lastLevel = new WeakReference<>(null);
    /** Connection that scopes the pending share imports, compared by identity. */
    private WeakReference<Object> lastConnection = new WeakReference<>(null);
    /** Whether a connection was active last check — gates session-token clearing. */
    private boolean shareSessionActive;

    private PririVex() {}

    public static PririVex get() {
        return INSTANCE;
    }

    /** Factory that builds the editor screen; installed by the GUI side. */
    private volatile EditorScreenFactory editorScreenFactory;

    @FunctionalInterface
    public interface EditorScreenFactory {
        class_437 create();
    }

    /** Installs (or clears) the editor-screen factory. Pass {@code null} to clear. */
    public void setEditorScreenFactory(EditorScreenFactory factory) {
        this.editorScreenFactory = factory;
    }

    // ---------------- lifecycle ----------------

    /**
     * First-use load. If the configuration was never loaded, it is loaded now.
     * Returns {@code true} only on the call that actually performed the load.
     */
    public boolean ensureLoaded() {
        if (loaded) {
            return false;
        }
        // Set before loading, so a load that throws is not retried on later calls.
        loaded = true;
        apply(configIo.load());
        return true;
    }

    /** Reloads the configuration from disk. */
    public void reload() {
        loaded = true;
        configIo.requestSave(null);
        apply(configIo.load());
    }

    private void apply(ConfigSchema schema) {
        // A null schema from load falls back to the defaults.
        ConfigSchema effective = schema == null ? ConfigSchema.DEFAULTS : schema;
        enabled = effective.enabled();
        vanillaAttackIndicator = effective.vanillaAttackIndicator();
        fixVanillaAlignment = effective.fixVanillaAlignment();
        toursSeen.clear();
        toursSeen.addAll(effective.toursSeen());
        ringPainter.setVanillaIndicator(vanillaAttackIndicator);
        bindings = effective.bindings();
        // Problems applying the config come back as warnings and are logged. They do not abort the
        // load.
        List<String> warnings = effective.applyTo(store);
        for (int i = 0; i < warnings.size(); i++) {
            LOG.warn("[{}] {}", Platform.MOD_ID, warnings.get(i));
        }
        // Profiles and bindings may have changed, so cached specs are dropped.
        resolver.invalidate();
    }

    /** Returns the in-memory configuration snapshot without touching disk yet. */
    public ConfigSchema snapshot() {
        return ConfigSchema.fromStore(store, enabled, vanillaAttackIndicator, fixVanillaAlignment, bindings, toursSeen);
    }

    /** Requests a save of the current in-memory state. */
    public void markDirty() {
        configIo.requestSave(this::snapshot);
    }

    /** Persists the current state now, flushing a pending save if there is one. */
    public boolean saveNow() {
        // Before the first load, the in-memory state is only defaults. Saving it then would
        // overwrite a file that was never read.
        if (!loaded) {
            return false;
        }
        // A pending save is flushed through its own snapshot supplier. Otherwise a fresh snapshot
        // is written.
        return configIo.isSavePending() ? configIo.flushNow() : configIo.saveNow(snapshot());
    }

    /** Exposes the config lifecycle to the mod entry point for orderly shutdown. */
    public ConfigIo configIo() {
        return configIo;
    }

    // ---------------- render control ----------------

    /** Whether the overlay is replacing the vanilla crosshair this frame. */
    public boolean shouldReplaceVanilla() {
        // A render fault wins before any loading, so a faulted session never touches config here.
        if (renderFaulted) {
            return false;
        }
        ensureLoaded();
        return enabled;
    }

    public boolean isEnabled() {
        ensureLoaded();
        return enabled;
    }

    public boolean setEnabled(boolean value) {
        ensureLoaded();
        if (enabled == value) {
            return false;
        }
        enabled = value;
        markDirty();
        return true;
    }

    /**
     * Records that the player re-engaged with the overlay. If this enables a
     * disabled overlay, a session render fault is cleared and the change is
     * saved; returns whether the overlay was switched on.
     */
    public boolean noteUserEngaged() {
        ensureLoaded();
        // When the overlay was already on, nothing changes and a render fault stays set.
        if (!setEnabled(true)) {
            return false;
        }
        clearRenderFault();
        // The enable was only marked dirty by setEnabled. It is written out immediately here.
        saveNow();
        return true;
    }

    public boolean toggleEnabled() {
        // Returns the resulting state, not whether anything changed.
        setEnabled(!isEnabled());
        return enabled;
    }

    public boolean vanillaAttackIndicator() {
        ensureLoaded();
        return vanillaAttackIndicator;
    }

    public void setVanillaAttackIndicator(boolean value) {
        ensureLoaded();
        if (vanillaAttackIndicator == value) {
            return;
        }
        vanillaAttackIndicator = value;
        ringPainter.setVanillaIndicator(value);
        markDirty();
    }

    public boolean fixVanillaAlignment() {
        ensureLoaded();
        return fixVanillaAlignment;
    }

    public void setFixVanillaAlignment(boolean value) {
        ensureLoaded();
        if (fixVanillaAlignment == value) {
            return;
        }
        fixVanillaAlignment = value;
        markDirty();
    }

    /** Whether the named first-encounter tour has already been shown once. */
    public boolean tourSeen(String name) {
        ensureLoaded();
        return toursSeen.contains(name);
    }

    /** Marks a named first-encounter tour as shown and persists immediately. */
    public void markTourSeen(String name) {
        ensureLoaded();
        // Null names are ignored and duplicates are never added, so each name appears at most
        // once.
        if (name == null || toursSeen.contains(name)) {
            return;
        }
        toursSeen.add(name);
        saveNow();
    }

    /** Whether the overlay has crashed this session and fallen back to vanilla. */
    public boolean isRenderFaulted() {
        return renderFaulted;
    }

    /** Clears a session render fault. */
    public void clearRenderFault() {
        renderFaulted = false;
    }

    // ---------------- profiles ----------------

    public ProfileStore store() {
        ensureLoaded();
        return store;
    }

    public CrosshairProfile activeProfile() {
        return store().activeProfile();
    }

    public ProfileSlot activeSlot() {
        return store().active();
    }

    /** Selects a profile slot and persists the active pointer. */
    public boolean setActiveSlot(int index) {
        if (!store().setActive(index)) {
            return false;
        }
        markDirty();
        // Switching profiles also turns a disabled overlay back on.
        noteUserEngaged();
        return true;
    }

    public int nextProfile() {
        // Marked dirty even when the active index did not move, for example with a single slot.
        int index = store().activateNext();
        markDirty();
        noteUserEngaged();
        return index;
    }

    public int previousProfile() {
        int index = store().activatePrevious();
        markDirty();
        noteUserEngaged();
        return index;
    }

    // ---------------- bindings ----------------

    public Map<String, Integer> bindings() {
        ensureLoaded();
        return bindings;
    }

    /** Binds an event context to a slot; {@code -1} removes the binding. */
    public boolean setBinding(String context, int slot) {
        ensureLoaded();
        if (context == null || context.isEmpty()) {
            return false;
        }
        int wanted = Clamp.profileSlotOrInherit(slot);
        Integer existing = bindings.get(context);
        // The null check guards the unboxing. Removing a binding that does not exist still counts
        // as a change and returns true.
        if (existing != null && existing == wanted) {
            return false;
        }
        // Copy-on-write. A map already handed out by bindings() never changes under its holder.
        Map<String, Integer> next = new LinkedHashMap<>(bindings);
        if (wanted == Clamp.INHERIT) {
            next.remove(context);
        } else {
            next.put(context, wanted);
        }
        bindings = Collections.unmodifiableMap(next);
        resolver.invalidate();
        markDirty();
        return true;
    }

    // ---------------- rendering ----------------

    /**
     * Paints the crosshair for one frame. If the renderer throws, the overlay
     * falls back to the vanilla crosshair for the rest of the session.
     */
    public void onRenderCrosshair(CrosshairCanvas canvas, class_310 mc, float partialTick) {
        // ensureLoaded is not called here. Before the first load, enabled is still false and
        // nothing is painted.
        if (canvas == null || mc == null) {
            return;
        }
        if (renderFaulted) {
            return;
        }
        if (!enabled) {
            return;
        }
        try {
            CrosshairProfile profile = store.activeProfile();
            Signals sampled = sampler.sample(mc, profile.spread());
            CrosshairSpec spec = resolve(sampler.heldItemId(), sampler.tagMatcher(), sampler.contextFlags());
            // One timestamp feeds both the marker state and the trailing paint, so both see the
            // same age.
            long now = clockMs();
            Signals signals = hitMarkers.applyTo(sampled.toBuilder(), spec.hitMarker(), now).build();
            // A hidden spec still paints the attack indicator below.
            if (!spec.hidden()) {
                hitMarkers.paintTrailing(canvas, spec, now, 1f);
                CrosshairPainter.paint(canvas, profile, spec, signals);
            }
            ringPainter.paintIndicator(canvas, sampler.attackIndicatorOnCrosshair(), sampler.indicatorStrength01(), sampler.attackReady());
        } catch (RuntimeException e) {
            renderFaulted = true;
            LOG.error("[{}] the crosshair renderer threw; falling back to the vanilla crosshair for the rest of this session", Platform.MOD_ID, e);
        }
    }

    // ---------------- resolution ----------------

    /** Resolves the spec for the current frame through the cache. */
    public CrosshairSpec resolve(String heldItemId, ContextResolver.TagMatcher tags, int flags) {
        // A slot bound to the current context, other than the active one,
        // is resolved on its own; otherwise the cached resolver is used.
        int bound = ConfigSchema.boundSlot(bindings, flags);
        // A binding to the active slot goes through the cached resolver. Only a different bound
        // slot is resolved uncached, every frame.
        if (bound >= 0 && bound != store.activeIndex()) {
            ProfileSlot slot = store.slotAt(bound);
            // An out-of-range bound slot falls back to the cached path.
            if (slot != null) {
                return ContextResolver.resolveIn(slot.profile(), store,
                        new ContextResolver.Context(heldItemId, tags, flags, null));
            }
        }
        return resolver.resolve(store, heldItemId, tags, flags, null);
    }

    /** Resolves the spec for a captured context through the same bound path as the render hook. */
    public CrosshairSpec resolve(ContextResolver.Context context) {
        // A null context resolves like the empty context.
        ContextResolver.Context effective = context == null ? ContextResolver.Context.NONE : context;
        return resolve(effective.heldItemId(), effective.tags(), effective.flags());
    }

    // ---------------- tick ----------------

    public void onClientTick() {
        class_310 mc = class_310.method_1551();
        if (mc == null) {
            return;
        }
        // Load first, so the world-change check below compares against
        // loaded state.
        ensureLoaded();
        checkWorldChange(mc);
        tickHits();

        // Each loop drains every queued press, so two presses within one tick step twice.
        while (openKey.method_1436()) {
            openSettings();
        }
        while (nextKey.method_1436()) {
            nextProfile();
        }
        while (previousKey.method_1436()) {
            previousProfile();
        }
        while (toggleKey.method_1436()) {
            toggleEnabled();
        }

        // Flush a due save between ticks.
        configIo.flushIfDue();
    }

    private void checkWorldChange(class_310 mc) {
        // Runs before the level check, so a connection change is noticed even when the level
        // object is the same.
        syncShareSession(mc);
        Object level = McCompat.level(mc);
        // Identity comparison only.
        if (level == lastLevel.get()) {
            return;
        }
        // Held weakly so a departed level can still be collected.
        lastLevel = new WeakReference<>(level);
        sampler.reset();
        hitMarkers.clear();
        // Pending swings die with the world that swung them.
        hitTracker.clear();
        resolver.invalidate();
        // A world change forces out any pending save instead of waiting for it to fall due.
        if (configIo.isSavePending()) {
            configIo.flushNow();
        }
    }

    /**
     * Tracks the connection the pending share imports belong to, and clears
     * them when that connection ends or changes.
     */
    private void syncShareSession(class_310 mc) {
        // A connection counts only while a level exists, so a connection with no level ends the
        // share session.
        Object connection = McCompat.level(mc) == null ? null : McCompat.connection(mc);
        boolean wasActive = shareSessionActive;
        // Identity only. A collected reference returns null and never matches a non-null
        // connection.
        boolean same = connection != null && connection == lastConnection.get();
        // Tokens are cleared only when a session was active. Imports offered while no connection
        // was active carry over into the next connection.
        if (wasActive && !same) {
            clearSessionTokens();
        }
        if (connection == null) {
            shareSessionActive = false;
            lastConnection = new WeakReference<>(null);
        } else if (!wasActive || !same) {
            shareSessionActive = true;
            lastConnection = new WeakReference<>(connection);
        }
    }

    // ---------------- signals ----------------

    public SignalSampler sampler() {
        return sampler;
    }

    public HitMarkerPainter hitMarkers() {
        return hitMarkers;
    }

    public HitTracker hitTracker() {
        return hitTracker;
    }

    public RingPainter ringPainter() {
        return ringPainter;
    }

    /**
     * Monotonic milliseconds used both to stamp hit events and to age them
     * when rendering, so both sides share the same scale.
     */
    public long clockMs() {
        // Derived from nanoTime, so it is unaffected by wall-clock changes. Only differences
        // between values mean anything.
        return System.nanoTime() / 1_000_000L;
    }

    /** Records a hit event for the hit markers. */
    public void recordHit(HitMarkerPainter.HitKind kind) {
        if (kind != null) {
            hitMarkers.record(kind, clockMs());
        }
    }

    /** Records the local player's attack for crosshair motion. */
    public void onAttack(boolean landed) {
        sampler.onAttack(landed);
    }

    /**
     * Records a swing at an entity: feeds the attack signal like
     * {@link #onAttack}, then hands the swing to the hit tracker so its
     * outcome can be graded later.
     */
    public void onAttackEntity(Object attacker, Object target) {
        try {
            if (!McCompat.readSwing(attacker, target, swing)) {
                return;
            }
            sampler.onAttack(true);
            // The attack signal is fed even after hit tracking has faulted. Only the tracker is
            // skipped.
            if (!hitFaulted) {
                hitTracker.onSwing(target, swing);
            }
        } catch (RuntimeException e) {
            faultHits(e);
        }
    }

    /** Records an attack input that did not hit an entity. */
    public void onAttackMiss() {
        sampler.onAttack(false);
    }

    /**
     * Runs the probe phase of the hit tracker once per client tick. The empty
     * case costs nothing.
     */
    private void tickHits() {
        // hitFaulted is never cleared in this class, so tracking stays off once it faults.
        if (hitFaulted || hitTracker.pending() == 0) {
            return;
        }
        try {
            hitTracker.tick(hitProbe, hitSink);
        } catch (RuntimeException e) {
            faultHits(e);
        }
    }

    private void faultHits(RuntimeException e) {
        hitFaulted = true;
        // Pending swings are dropped so nothing stale is graded.
        hitTracker.clear();
        LOG.error("[{}] hit tracking threw; hit markers are off for the rest of this session",
                Platform.MOD_ID, e);
    }

    private static HitMarkerPainter.HitKind hitKindOf(HitTracker.Outcome outcome) {
        if (outcome == HitTracker.Outcome.KILL) {
            return HitMarkerPainter.HitKind.KILL;
        }
        if (outcome == HitTracker.Outcome.CRITICAL) {
            return HitMarkerPainter.HitKind.CRITICAL;
        }
        if (outcome == HitTracker.Outcome.BLOCKED) {
            return HitMarkerPainter.HitKind.BLOCKED;
        }
        // Any other outcome, null included, counts as a plain hit, so hitSink always records a
        // non-null kind.
        return HitMarkerPainter.HitKind.HIT;
    }

    // ---------------- keybinds ----------------

    public class_304[] keyMappings() {
        // A new array on each call, so callers cannot reorder the fields.
        return new class_304[]{openKey, nextKey, previousKey, toggleKey};
    }

    public class_304 openKey() {
        return openKey;
    }

    public class_304 nextProfileKey() {
        return nextKey;
    }

    public class_304 previousProfileKey() {
        return previousKey;
    }

    public class_304 toggleKey() {
        return toggleKey;
    }

    /** Opens the settings screen if the GUI has installed its factory. */
    public boolean openSettings() {
        // The volatile field is read once, so a concurrent clear cannot null it between the check
        // and create().
        EditorScreenFactory factory = editorScreenFactory;
        if (factory == null) {
            LOG.debug("[{}] settings requested before the GUI was installed", Platform.MOD_ID);
            return false;
        }
        class_437 screen;
        try {
            screen = factory.create();
        } catch (RuntimeException e) {
            // Log instead of crashing the game when the screen cannot be built.
            LOG.error("[{}] the settings screen could not be built", Platform.MOD_ID, e);
            return false;
        }
        // A factory may return null. That is treated as nothing to open.
        if (screen == null) {
            return false;
        }
        ScreenCompat.open(screen);
        return true;
    }

    public record PendingImport(int token, String code, String name, CrosshairProfile profile) {
        public PendingImport {
            // Nulls are replaced here, so code() is never null for the index removal in
            // takeImport.
            code = code == null ? "" : code;
            name = name == null ? "" : name;
            profile = profile == null ? CrosshairProfile.DEFAULT : profile;
        }
    }

    /**
     * Decodes a share code and registers the import for a later Import click,
     * or returns the existing token for a repeated code. Returns -1 if the code
     * is empty or cannot be decoded.
     */
    public int offerImport(String raw) {
        String code = CodeReader.normalize(raw);
        // Failure is -1, which a real token never is.
        if (code.isEmpty()) {
            return -1;
        }
        // Bring the session up to date first, so a token from a previous
        // connection is not reused.
        class_310 mc = class_310.method_1551();
        if (mc != null) {
            syncShareSession(mc);
        }
        Integer existing = sessionImportsByCode.get(code);
        // The index may still point at a token that eviction removed, so the token is checked
        // against sessionImports. containsKey is not an access, so returning a reused token leaves
        // its eviction order unchanged.
        if (existing != null && sessionImports.containsKey(existing)) {
            return existing;
        }
        CodecResult result = CodeReader.decodeAny(code);
        if (!result.isOk()) {
            return -1;
        }
        CrosshairProfile profile = result.profileOr(CrosshairProfile.DEFAULT);
        int token = allocateToken();
        // This put may evict the least recently used import. Its code stays in the index until
        // pruneCodeIndex runs.
        sessionImports.put(token, new PendingImport(token, code, profile.name(), profile));
        sessionImportsByCode.put(code, token);
        pruneCodeIndex();
        return token;
    }
    public PendingImport pendingImport(int token) {
        return sessionImports.get(token);
    }
    /** Consumes a pending import after the user clicks Import. Returns null if unknown. */
    public PendingImport takeImport(int token) {
        PendingImport taken = sessionImports.remove(token);
        if (taken != null) {
            // Keeps the code index in step, so the same code can be offered again under a new
            // token.
            sessionImportsByCode.remove(taken.code());
        }
        return taken;
    }

    /** Number of pending imports. */
    public int sessionTokenCount() {
        return sessionImports.size();
    }

    /** Drops every pending import, e.g. when the share session's connection ends. */
    public void clearSessionTokens() {
        sessionImports.clear();
        sessionImportsByCode.clear();
    }

    private int allocateToken() {
        // At most 64 tokens are held while this runs, and the loop tries 65 distinct candidates.
        // At most one wrap to 1 can happen inside the loop, so one candidate is always free.
        for (int attempt = 0; attempt <= MAX_SESSION_TOKENS; attempt++) {
            // nextToken++ past Integer.MAX_VALUE wraps negative. Restarting at 1 keeps tokens
            // positive, so they can never collide with the -1 failure value of offerImport.
            if (nextToken <= 0) {
                nextToken = 1;
            }
            int candidate = nextToken++;
            if (!sessionImports.containsKey(candidate)) {
                return candidate;
            }
        }
        return nextToken++;
    }

    private void pruneCodeIndex() {
        // Stale index entries are only swept once the index grows past the cap, so the sweep is
        // skipped on most calls.
        if (sessionImportsByCode.size() <= MAX_SESSION_TOKENS) {
            return;
        }
        sessionImportsByCode.entrySet().removeIf(entry -> !sessionImports.containsKey(entry.getValue()));
    }

}
