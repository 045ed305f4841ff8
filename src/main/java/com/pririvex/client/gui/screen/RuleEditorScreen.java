/*
 * Edits the ordered conditional rules of one profile slot, working on a local copy in rules that
 * is seeded from the profile's sorted rules and written back to the store by commit after every
 * change. method_25426 lays out the rule list and its four buttons on the left and the trigger,
 * value, target and enabled editors on the right, then rebuildRows and syncEditor bring the
 * widgets in line with rules and selected. Mutators change rules or selected, call commit to
 * renumber priorities and store the list, rebuild the rows when the row count or order changed,
 * and refresh the editor. Closing the screen saves the config before returning to the parent.
 */
package com.pririvex.client.gui.screen;

import com.pririvex.client.gui.CcScreen;
import com.pririvex.client.gui.widget.CcButton;
import com.pririvex.client.gui.widget.CcList;
import com.pririvex.client.gui.widget.CcStepper;
import com.pririvex.client.gui.widget.CcTextField;
import com.pririvex.client.gui.widget.CcTextRow;
import com.pririvex.client.gui.widget.CcTheme;
import com.pririvex.client.gui.widget.CcToggle;
import com.pririvex.client.gui.widget.CcWindow;
import com.pririvex.client.render.CrosshairCanvas;
import com.pririvex.core.model.ContextRule;
import com.pririvex.core.profile.ProfileSlot;
import com.pririvex.core.profile.ProfileStore;
import com.pririvex.core.util.Clamp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import net.minecraft.class_2561;
import net.minecraft.class_437;

/**
 * Editor for the conditional rules of one profile slot. Rules form a priority list in row order;
 * priorities are renumbered from the row positions on every commit.
 *
 * <p>A reorderable list with add/remove/up/down buttons sits on the left; the editor for the
 * selected rule — trigger stepper, value field, target stepper, enabled toggle — is stacked on
 * the right. Every mutation commits to the store immediately.
 */
public final class RuleEditorScreen extends CcScreen {
    private static final int ROW_H = 20;
    /**
     * Optional lowercase namespace ending in a colon, then a lowercase path; "minecraft:bow" and
     * "bow" both match.
     */
    private static final Pattern ITEM_ID = Pattern.compile("([a-z0-9_.\\-]+:)?[a-z0-9_.\\-/]+");
    /**
     * Same shape as ITEM_ID plus an optional leading '#', so "#minecraft:logs" passes here but
     * fails ITEM_ID.
     */
    private static final Pattern ITEM_TAG = Pattern.compile("#?([a-z0-9_.\\-]+:)?[a-z0-9_.\\-/]+");

    private final int slot;
    /**
     * Working copy in row order; after each commit a rule's priority equals its row index.
     */
    private final List<ContextRule> rules = new ArrayList<>();
    /**
     * -1 means no selection; current() also treats any out-of-range value as no selection.
     */
    private int selected = -1;

    private CcWindow window;
    private CcList list;
    private CcStepper triggerStepper;
    private CcStepper targetStepper;
    private CcTextField valueField;
    private CcToggle enabledToggle;
    private CcButton addButton, removeButton, upButton, downButton;

    private int sideX, sideW, editorX, editorW;
    private int triggerY, valueY, targetY;
    /**
     * Read once per layout; when true the editor rows are pushed down to leave room for the banner
     * drawn in draw.
     */
    private boolean overridden;

    public RuleEditorScreen(class_437 parent, int slot) {
        super(parent, ProfileScreens.tr("pririvex.screen.rules"));
        this.slot = slot;
        ProfileSlot s = ProfileScreens.store().slotAt(slot);
        // Sorted so the initial row order follows priority; an empty slot leaves the list empty
        // and selected at -1.
        if (s != null) rules.addAll(s.profile().sortedRules());
        if (!rules.isEmpty()) selected = 0;
    }

    private ProfileSlot profileSlot() { return ProfileScreens.store().slotAt(slot); }

    private ContextRule current() {
        return selected >= 0 && selected < rules.size() ? rules.get(selected) : null;
    }

    @Override
    protected void method_25426() {
        window = CcWindow.page(field_22789, field_22790);
        final int bh = window.button;
        final int gap = window.gap;
        int bodyY = window.bodyY();
        sideX = window.x + gap;
        // Sidebar takes 45% of the window, clamped to 160..360 px; a 600 px window gives 270.
        sideW = Clamp.i(Math.round(window.w * 0.45F), 160, 360);

        // List + reorder buttons on the left.
        int listX = sideX + 6;
        int listW = sideW - 12;
        int listButtonsY = window.bodyBottom() - bh;
        int listTop = bodyY + window.caption;
        // The list keeps a 22 px minimum height; a drag reorder goes through move just like the
        // up/down buttons.
        list = method_37063(new CcList(listX, listTop,
                listW, Math.max(22, listButtonsY - gap - listTop), ROW_H)
                .drawBackground(false)
                .onSelect(i -> { selected = i; syncEditor(); })
                .onReorder(this::move)
                .emptyText(ProfileScreens.tr("pririvex.rule.none")));

        // Four buttons share listW with three gaps; the down button takes the remainder so
        // rounding loss lands there: listW 258, gap 4 gives 61 px each and 63 for down.
        int lbw = (listW - gap * 3) / 4;
        addButton = method_37063(new CcButton(listX, listButtonsY, lbw, bh,
                ProfileScreens.tr("pririvex.rules.add_short"), this::addRule)
                .style(CcButton.Style.PRIMARY));
        removeButton = method_37063(new CcButton(listX + lbw + gap, listButtonsY, lbw, bh,
                ProfileScreens.tr("pririvex.rules.remove_short"), this::removeRule)
                .style(CcButton.Style.DANGER_OUTLINE));
        upButton = method_37063(new CcButton(listX + (lbw + gap) * 2, listButtonsY, lbw, bh,
                ProfileScreens.tr("pririvex.rules.up"), () -> moveSelected(-1)));
        downButton = method_37063(new CcButton(listX + (lbw + gap) * 3, listButtonsY,
                listW - (lbw + gap) * 3, bh,
                ProfileScreens.tr("pririvex.rules.down"), () -> moveSelected(1)));

        // Editor rows on the right of the page.
        editorX = sideX + sideW + gap + 6;
        editorW = Math.max(60, window.x + window.w - gap - 6 - editorX);
        ProfileSlot s = profileSlot();
        overridden = s != null && s.profile().baseOverridesRules();
        int y = bodyY;
        // Reserves the banner height (line pitch + 10) plus a gap, matching the frame height drawn
        // in draw.
        if (overridden) y += ProfileScreens.linePitch() + 10 + gap;

        triggerY = y + window.caption;
        triggerStepper = method_37063(new CcStepper(editorX, triggerY, editorW, bh,
                ProfileScreens.tr("pririvex.rules.when_heading"),
                () -> current() == null ? "" : triggerLabel(current().trigger()).getString(),
                this::stepTrigger));

        valueY = triggerY + bh + gap + window.caption;
        valueField = CcTextField.flat(editorX, valueY, editorW, bh,
                ProfileScreens.tr("pririvex.rules.value"))
                .maxLength(64)
                .onChange(this::onValueTyped);
        // Only the wrapped widget is registered with the screen; validation and visibility go
        // through the wrapper.
        method_37063(valueField.widget());

        targetY = valueY + bh + gap + window.caption;
        targetStepper = method_37063(new CcStepper(editorX, targetY, editorW, bh,
                ProfileScreens.tr("pririvex.rules.use_heading"),
                () -> current() == null ? "" : targetLabel(current().profileSlot()).getString(),
                this::stepTarget));

        enabledToggle = method_37063(new CcToggle(editorX, targetY + bh + gap * 2, editorW,
                window.strip, ProfileScreens.tr("pririvex.rules.enabled"), true,
                this::onEnabled));

        CcButton done = new CcButton(0, 0, 0, bh,
                ProfileScreens.tr("pririvex.common.done"), this::method_25419);
        // The done button closes through method_25419, so saving happens on that path too.
        window.footerButtons(Collections.emptyList(), Collections.singletonList(done), null,
                widget -> method_37063(widget));

        // Must run after every widget exists: rebuildRows needs the list and syncEditor touches
        // all editor widgets.
        rebuildRows();
        syncEditor();
    }

    // ---- state ----

    private void rebuildRows() {
        List<CcTextRow> rows = new ArrayList<>(rules.size());
        for (int i = 0; i < rules.size(); i++) {
            int index = i;
            // Rows capture an index, not a rule, so summary and colour re-read rules on each draw
            // and in-place edits show without rebuilding.
            rows.add(new CcTextRow(() -> summary(index), () -> summaryColour(index)));
        }
        list.setRows(rows);
        list.setSelected(selected);
    }

    private void syncEditor() {
        // A slot emptied elsewhere disables adding and hides the editors, even though the local
        // rules remain.
        boolean exists = profileSlot() != null;
        ContextRule rule = current();
        boolean hasRule = exists && rule != null;
        triggerStepper.field_22764 = hasRule;
        targetStepper.field_22764 = hasRule;
        enabledToggle.field_22764 = hasRule;

        // 64 is the rule cap, checked again in addRule.
        addButton.setEnabled(exists && rules.size() < 64);
        removeButton.setEnabled(hasRule);
        upButton.setEnabled(hasRule && selected > 0);
        downButton.setEnabled(hasRule && selected < rules.size() - 1);

        if (!hasRule) {
            valueField.setVisible(false);
            return;
        }
        enabledToggle.setValue(rule.enabled());
        boolean needsValue = rule.trigger().requiresValue();
        valueField.setVisible(needsValue);
        if (needsValue) {
            valueField.validator(validatorFor(rule.trigger()));
            // Only rewritten when it differs, and silently so onValueTyped does not fire and
            // commit the same value back mid-typing.
            if (!valueField.value().equals(rule.value())) valueField.setValueSilently(rule.value());
        }
    }

    private static Predicate<String> validatorFor(ContextRule.Trigger trigger) {
        // Only the held-item-tag trigger accepts a '#' prefix; every other value-taking trigger is
        // checked as an item id.
        Pattern p = trigger == ContextRule.Trigger.HELD_ITEM_TAG ? ITEM_TAG : ITEM_ID;
        return s -> p.matcher(s).matches();
    }

    static class_2561 triggerLabel(ContextRule.Trigger trigger) {
        return ProfileScreens.tr("pririvex.rules.trigger." + trigger.id());
    }

    private class_2561 targetLabel(int target) {
        // -1 is the rule's own profile; other targets show the slot label, with a separate message
        // when that slot is empty.
        if (target == -1) return ProfileScreens.tr("pririvex.rules.target_own");
        ProfileSlot s = ProfileScreens.store().slotAt(target);
        return s == null
                ? ProfileScreens.tr("pririvex.import.target_empty", ProfileScreens.slotLabel(target))
                : ProfileScreens.tr("pririvex.rules.target_slot",
                        ProfileScreens.slotLabel(target), s.displayName());
    }

    // ---- mutation ----

    /** Writes {@link #rules} back to the store with row-order priorities and marks the config dirty. */
    private void commit() {
        ProfileSlot s = profileSlot();
        // With the slot gone nothing is written, so local edits are dropped.
        if (s == null) return;
        for (int i = 0; i < rules.size(); i++) {
            // Priority is the row position capped at 999, which is how reordering changes
            // evaluation order.
            rules.set(i, rules.get(i).withPriority(Math.min(i, 999)));
        }
        ProfileStore store = ProfileScreens.store();
        // The whole list replaces the profile's rules in one update.
        store.update(slot, s.profile().toBuilder().rules(rules).build());
        ProfileScreens.cc().markDirty();
    }

    /**
     * Row count and order are unchanged, so the rows are not rebuilt; they read the new rule on
     * the next draw.
     */
    private void replaceSelected(ContextRule rule) {
        if (current() == null) return;
        rules.set(selected, rule);
        commit();
        syncEditor();
    }

    private void addRule() {
        if (profileSlot() == null || rules.size() >= 64) return;
        // Defaults: held item id "minecraft:bow", own profile (-1), enabled; the priority passed
        // here is overwritten by commit.
        ContextRule rule = ContextRule.of(rules.size(), ContextRule.Trigger.HELD_ITEM_ID,
                "minecraft:bow", -1, true);
        rules.add(rule);
        selected = rules.size() - 1;
        commit();
        rebuildRows();
        syncEditor();
        // Focus goes to the value field so the default item id can be replaced right away.
        valueField.focus();
    }

    private void removeRule() {
        if (current() == null) return;
        rules.remove(selected);
        // Selection stays on the row that slid into place, or moves to the new last row; removing
        // the only rule leaves -1.
        if (selected >= rules.size()) selected = rules.size() - 1;
        commit();
        rebuildRows();
        syncEditor();
    }

    private void moveSelected(int direction) {
        int to = selected + direction;
        if (current() == null || to < 0 || to >= rules.size()) return;
        move(selected, to);
    }

    private void move(int from, int to) {
        // Rejects out-of-range and no-op moves; removing then inserting shifts the rows between:
        // A,B,C with move(0, 2) becomes B,C,A.
        if (from < 0 || from >= rules.size() || to < 0 || to >= rules.size() || from == to) return;
        ContextRule r = rules.remove(from);
        rules.add(to, r);
        selected = to;
        commit();
        rebuildRows();
        syncEditor();
    }

    private void stepTrigger(int direction) {
        ContextRule rule = current();
        if (rule == null) return;
        int n = ContextRule.Trigger.count();
        ContextRule.Trigger next = ContextRule.Trigger.byIndex(
                Math.floorMod(rule.trigger().index() + direction, n));
        replaceSelected(rule.withTrigger(next));
    }

    private void stepTarget(int direction) {
        ContextRule rule = current();
        if (rule == null) return;
        // Position 0 is the slot's own profile (-1), positions 1..10 are slots 0..9.
        int count = 11;
        // Wraps through all 11 positions: slot 9 (position 10) stepping +1 becomes position 0,
        // i.e. -1, and -1 stepping -1 becomes slot 9.
        int position = Math.floorMod(rule.profileSlot() + 1 + direction, count);
        replaceSelected(rule.withProfileSlot(position - 1));
    }

    private void onValueTyped(String text) {
        ContextRule rule = current();
        // Ignores input while the trigger takes no value, since the field is hidden then.
        if (rule == null || !rule.trigger().requiresValue()) return;
        String value = ContextRule.sanitizeValue(text);
        // Commits only a changed, sanitized value and skips syncEditor, so the text being typed is
        // not replaced.
        if (!value.equals(rule.value())) {
            rules.set(selected, rule.withValue(value));
            commit();
        }
    }

    private void onEnabled(boolean value) {
        ContextRule rule = current();
        if (rule != null) replaceSelected(rule.withEnabled(value));
    }

    // ---- screen surface ----

    @Override
    public void method_25419() {
        // Saves before closing so every committed edit reaches disk even though commit only marks
        // the config dirty.
        ProfileScreens.cc().saveNow();
        super.method_25419();
    }

    @Override
    protected void draw(CrosshairCanvas c, int mouseX, int mouseY, float partial) {
        ProfileSlot s = profileSlot();
        window.draw(c, field_22785.getString(), s == null ? null : s.displayName(),
                window.x + window.w);
        window.drawSidebar(c, sideX + sideW + window.gap / 2);

        CcTheme.section(c, ProfileScreens.tr("pririvex.rules.order").getString(),
                rules.size() + " / 64", sideX + 10, window.bodyY(),
                sideW - 20, window.caption);

        // Without a profile only the error text is drawn; the editor captions and banner are
        // skipped.
        if (s == null) {
            ProfileScreens.drawWrapped(c, ProfileScreens.tr("pririvex.rules.no_profile").getString(),
                    editorX, CcTheme.textTop(c, window.bodyY(), window.caption), editorW, CcTheme.TEXT_ERROR, 3);
            return;
        }
        if (overridden) {
            int pitch = c.lineHeight() + 1;
            // Banner height pitch + 10 matches the space reserved in method_25426.
            CcTheme.frame(c, editorX, window.bodyY(), editorW, pitch + 10,
                    CcTheme.ACCENT_SURFACE, CcTheme.ACCENT_PRESSED);
            c.text(CcTheme.fit(c, ProfileScreens.tr("pririvex.rules.overridden",
                            s.displayName()).getString(), editorW - 12),
                    editorX + 6, window.bodyY() + 6, CcTheme.ACCENT_TEXT, false);
        }

        ContextRule rule = current();
        if (rule == null) {
            // Help text fills the editor area while no rule is selected, capped at 8 lines.
            ProfileScreens.drawWrapped(c, ProfileScreens.tr("pririvex.rules.help").getString(),
                    editorX, triggerY - window.caption, editorW, CcTheme.TEXT_DIM, 8);
            return;
        }

        // Captions above each editor row.
        int ch = window.caption;
        CcTheme.section(c, ProfileScreens.tr("pririvex.rules.when_heading").getString(),
                null, editorX, triggerY - ch, editorW, ch);
        // The value caption doubles as feedback: a no-value note, an error while the field fails
        // its pattern, otherwise an item or tag hint.
        if (!rule.trigger().requiresValue()) {
            CcTheme.section(c, ProfileScreens.tr("pririvex.rules.no_value").getString(),
                    null, editorX, valueY - ch, editorW, ch);
        } else if (!valueField.isValid()) {
            String bad = ProfileScreens.tr(rule.trigger() == ContextRule.Trigger.HELD_ITEM_TAG
                    ? "pririvex.rules.bad_tag" : "pririvex.rules.bad_item").getString();
            c.text(CcTheme.fit(c, CcTheme.upper(bad), editorW), editorX,
                    CcTheme.textTop(c, valueY - ch, ch), CcTheme.TEXT_ERROR, false);
        } else {
            CcTheme.section(c, ProfileScreens.tr(rule.trigger() == ContextRule.Trigger.HELD_ITEM_TAG
                    ? "pririvex.rules.tag_hint" : "pririvex.rules.item_hint").getString(),
                    null, editorX, valueY - ch, editorW, ch);
        }
        valueField.drawFrame(c, mouseX, mouseY);

        CcTheme.section(c, ProfileScreens.tr("pririvex.rules.use_heading").getString(),
                null, editorX, targetY - ch, editorW, ch);
    }

    /** One list row: trigger, value and target on a single line. */
    private String summary(int index) {
        if (index >= rules.size()) return "";
        ContextRule rule = rules.get(index);
        StringBuilder sb = new StringBuilder();
        sb.append(index + 1).append(". ").append(triggerLabel(rule.trigger()).getString());
        // An empty value shows as "?" so incomplete rules stand out in the list.
        if (rule.trigger().requiresValue()) sb.append(' ').append(rule.value().isEmpty() ? "?" : rule.value());
        sb.append(" \u2192 ").append(targetLabel(rule.profileSlot()).getString());
        return sb.toString();
    }

    private int summaryColour(int index) {
        if (index >= rules.size()) return CcTheme.TEXT;
        ContextRule rule = rules.get(index);
        // Disabled wins over usability; an enabled rule that is not usable is drawn in the error
        // colour.
        return !rule.enabled() ? CcTheme.TEXT_DISABLED
                : rule.isUsable() ? CcTheme.TEXT : CcTheme.TEXT_ERROR;
    }
}
