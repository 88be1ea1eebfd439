// Stand-in for the host application's API (not part of this module): where a copied widget's field goes in another data tree.
package com.im.ijc.core.api.datatransfer;

import com.im.df.api.ddl.DFDataTree;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFField;
import com.im.ijc.core.api.views.IJCWidgetFactoriesProvider;

/**
 * Maps the source field to itself within the same tree, else to the destination tree's root-entity
 * field of the same name; no such field gives a null mapping. The factory does not change it here.
 */
public class IJCWidgetFieldReplaceInfo {

    private final DFField sourceField;
    private final SingleFieldMapping destFieldMapping;

    public IJCWidgetFieldReplaceInfo(DFField sourceField, DFDataTree sourceTree, DFDataTree destTree,
            IJCWidgetFactoriesProvider.FactoryInfo factoryInfo) {
        this.sourceField = sourceField;
        DFField dest = sourceTree.equals(destTree) ? sourceField : findByName(destTree, sourceField.getName());
        this.destFieldMapping = dest == null ? null : new SingleFieldMapping(dest);
    }

    private static DFField findByName(DFDataTree tree, String name) {
        DFEntity root = tree.getRootVertex().getEntity();
        for (DFField f : root.getFields().getItems()) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        return null;
    }

    public DFField getSourceField() {
        return sourceField;
    }

    /** Null when the destination tree has no matching field. */
    public SingleFieldMapping getDestFieldMapping() {
        return destFieldMapping;
    }

    /** The destination of one field. */
    public static class SingleFieldMapping {

        private final DFField field;

        public SingleFieldMapping(DFField field) {
            this.field = field;
        }

        public DFField getField() {
            return field;
        }
    }
}
