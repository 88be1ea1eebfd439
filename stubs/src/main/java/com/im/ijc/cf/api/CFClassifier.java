// Stand-in for the host application's API (not part of this module): a form's conditional formatting rules.
package com.im.ijc.cf.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Conditional formatting of a form: rules, each a condition (a field reference or expression text) and
 * the font used where the condition holds.
 */
public class CFClassifier {

    private final List<Rule> rules = new ArrayList<>();

    public CFClassifier() {
    }

    public List<Rule> getRules() {
        return Collections.unmodifiableList(rules);
    }

    public void addRule(Rule rule) {
        rules.add(rule);
    }

    /** Takes over the other classifier's rules in place of this one's (pasting merges a source form's classifier). */
    public void updateWith(CFClassifier other) {
        if (other == this) {
            return;
        }
        rules.clear();
        rules.addAll(other.rules);
    }

    /** One immutable rule, so classifiers can share it. */
    public static final class Rule {

        private final String condition;
        private final String font;

        public Rule(String condition, String font) {
            this.condition = condition;
            this.font = font;
        }

        public String getCondition() {
            return condition;
        }

        /** "name style size" text (see Fonts), null for the default font. */
        public String getFont() {
            return font;
        }
    }
}
