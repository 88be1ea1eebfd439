/*
 * Shows a widget's query mode component inside a transparent Swing panel and swaps it whenever the
 * Queryable in the designer handle's lookup changes. The content is the Queryable's query
 * component when one is present and the bound fields allow querying. Otherwise it is a centred
 * "not queryable" label panel. The constructor fills the panel once, and the lookup listener
 * refills it later.
 */
package com.im.ijc.formview.ui;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.im.commons.ui.MacUtil;
import com.im.df.api.ddl.DFField;
import com.im.ijc.core.api.views.IJCWidget;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.netbeans.api.visual.widget.ComponentWidget;
import org.netbeans.api.visual.widget.Scene;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;

public class QueryComponentWidget extends ComponentWidget {

	private final IJCWidget.DesignerHandle ijcWidget;
	/**
	 * Kept in a field so the result and its listener stay reachable while this widget lives.
	 */
	private final Lookup.Result<IJCWidget.Queryable> lookupResult;

	private static JPanel createQueryPanel() {
		final JPanel p = new JPanel();
		p.setLayout(new BorderLayout(0, 0));
		p.setOpaque(false);
		MacUtil.setTransparent(p);
		p.setBorder(BorderFactory.createEmptyBorder());
		return p;
	}

	public QueryComponentWidget(Scene scene, final IJCWidget.DesignerHandle ijcWidget) {
		super(scene, createQueryPanel());
		this.ijcWidget = Preconditions.checkNotNull(ijcWidget, "ijcWidget");
		// Listens for Queryable instances added to or removed from the handle's lookup.
		lookupResult = ijcWidget.getLookup().lookupResult(IJCWidget.Queryable.class);
		lookupResult.addLookupListener(new LookupListener() {
			public void resultChanged(LookupEvent ev) {
				updateQueryPanel();
			}
		});
		updateQueryPanel();
	}

	private void updateQueryPanel() {
		// Only the first Queryable is used; with none, the default panel is shown.
		final IJCWidget.Queryable widgetQueryable = Iterables.getFirst(lookupResult.allInstances(), null);
		final JComponent queryComp;
		if (widgetQueryable != null && isQueryable(ijcWidget.getBoundFields())) {
			queryComp = widgetQueryable.getQueryModeComponent();
		} else {
			queryComp = createDefaultQueryComponent();
		}
		final Container component = (Container) getComponent();
		// Clearing first keeps exactly one child; added with no constraint, it goes to
		// BorderLayout's centre and fills the panel.
		component.removeAll();
		component.add(queryComp);
		// The new child may come after the widget is shown, so it is laid out and painted, and
		// the scene lays the widget out again.
		component.revalidate();
		component.repaint();
		revalidate();
	}

	/**
	 * An empty list counts as queryable, and otherwise one queryable field is enough: for fields
	 * [not queryable, queryable] the result is true.
	 */
	private static boolean isQueryable(final List<? extends DFField> fields) {
		return fields.isEmpty() || Iterables.any(fields, new Predicate<DFField>() {

			@Override
			public boolean apply(final DFField field) {
				return field.isQueryable();
			}

		});
	}

	private static JComponent createDefaultQueryComponent() {
		final JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.setOpaque(false);
		final JLabel lab = new JLabel(NbBundle.getMessage(QueryComponentWidget.class, "SceneMode.label.Not_queryable"));
		lab.setHorizontalAlignment(SwingConstants.CENTER);
		panel.add(lab, BorderLayout.CENTER);
		panel.setBorder(BorderFactory.createTitledBorder(""));
		return panel;
	}
}
