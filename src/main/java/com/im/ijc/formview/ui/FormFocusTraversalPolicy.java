/*
 * Orders keyboard focus across the designer's node widgets and nested scene views by their layout
 * position. Each query rebuilds a sorted candidate list from the Context, finds the current
 * component in it and steps forward or backward. Nested scenes are entered through their own
 * policy, and the walk wraps around at either end. Before that, getComponentAfter and
 * getComponentBefore let a policy provider enclosing the current component step inside it, falling
 * back to the outer list only when that provider wraps. accept decides which widget components may
 * take focus.
 */
package com.im.ijc.formview.ui;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.im.commons.Pair;
import com.im.ijc.core.api.views.IJCWidget;
import com.im.ijc.formview.DesignerContainerHandle;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.InternalFrameFocusTraversalPolicy;
import javax.swing.JComponent;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.SwingUtilities;

class FormFocusTraversalPolicy extends InternalFrameFocusTraversalPolicy
{

	private static final Logger LOG = Logger.getLogger(FormFocusTraversalPolicy.class.getName());

	/**
	 * Context to interact with the same widgets VisualLibrary's scene
	 * interacts with.
	 */
	static interface Context
	{
		Collection<IJCWidget.DesignerHandle> getNodes();

		NodeWidget findNodeWidget(IJCWidget.DesignerHandle node);

	}

	private final Context scene;
	/**
	 * This is the same comparator as used internally by
	 * {@link LayoutFocusTraversalPolicy}. We defer to its comparator implementation
	 */
	private final Comparator<? super Component> comparator;

	/**
	 * This kind of only exists to expose the only actually
	 * necessary bit - the comparator
	 */
	private static final class FormLayoutFocusTraversalPolicy extends LayoutFocusTraversalPolicy
	{
		public FormLayoutFocusTraversalPolicy()
		{
		}

		@Override
		public Comparator<? super Component> getComparator()
		{
			// Widens the protected getComparator of SortingFocusTraversalPolicy to public so the
			// constructor can take the comparator.
			return super.getComparator();
		}

	}

	/**
	 * WIDGET entries are focused directly; NESTED_SCENE entries are scene views that are entered
	 * through their own traversal policy.
	 */
	private static enum FocusCandidate
	{
		WIDGET, NESTED_SCENE
	}


	public FormFocusTraversalPolicy(Context scene)
	{
		this(scene, false);
	}

	@VisibleForTesting
	FormFocusTraversalPolicy(Context scene, boolean relaxedAcceptCheck)
	{
		this.scene = Preconditions.checkNotNull(scene, "scene");
		this.comparator = new FormLayoutFocusTraversalPolicy().getComparator();
		this.relaxedAcceptCheck = relaxedAcceptCheck;
	}

	/**
	 * In order to work with nested scenes this builds a wrapper list around each participant
	 */
	private List<Pair<FocusCandidate, Component>> buildList()
	{
		List<Pair<FocusCandidate, Component>> widgets = Lists.newArrayList();

		for(IJCWidget.DesignerHandle ijcw : this.scene.getNodes())
		{
			NodeWidget w = this.scene.findNodeWidget(ijcw);
			if(w == null)
			{
				continue;
			}

			if(ijcw.isFocusable())
			{
				Component widgetComp = w.getComponent();
				if(widgetComp != null)
				{
					// getComponent() may return null, so only add existing components
					widgets.add(Pair.of(FocusCandidate.WIDGET, widgetComp));
				}
			}

			// A node may add both its own component and a nested scene view, so one handle can
			// yield two entries.
			DesignerContainerHandle containerWidget = ijcw.getLookup().lookup(DesignerContainerHandle.class);
			if(containerWidget != null)
			{
				SceneModel sceneModel = containerWidget.getSceneContainer().getSceneModel();
				if(sceneModel != null)
				{
					if(sceneModel.getView() != null)
					{
						JComponent nestedScene = sceneModel.getView();
						// Only views providing a traversal policy are added, since traversal later
						// asks that policy for a component.
						if(nestedScene.isFocusTraversalPolicyProvider())
						{
							widgets.add(Pair.of(FocusCandidate.NESTED_SCENE, nestedScene));
						}
					}
				}
			}
		}


		Comparator<Pair<FocusCandidate, Component>> pairComparator = new Comparator<Pair<FocusCandidate, Component>>()
		{
			@Override
			public int compare(Pair<FocusCandidate, Component> o1, Pair<FocusCandidate, Component> o2)
			{
				// Only the Component halves are compared, so the candidate kind never affects
				// order.
				return FormFocusTraversalPolicy.this.comparator.compare(o1.second, o2.second);
			}
		};
		// Sorting by the layout comparator makes tab order follow widget positions rather than the
		// order of getNodes.
		Collections.sort(widgets, pairComparator);

		return widgets;
	}

	/**
	 * Scans from the end, so when several entries contain aComponent the later one wins. An
	 * unknown component is treated as sitting before the first entry, so the next one is the first.
	 */
	private static int find(List<Pair<FocusCandidate, Component>> widgets, Component aComponent)
	{
		for(int i = widgets.size() - 1; i >= 0; --i)
		{
			Component c = widgets.get(i).second;
			if(SwingUtilities.isDescendingFrom(aComponent, c))
			{
				return i;
			}
		}
		LOG.log(Level.FINER, "cannot find {0}", aComponent);
		return -1;
	}

	/**
	 * Enforces the argument contract of FocusTraversalPolicy's traversal methods, throwing
	 * IllegalArgumentException when it is broken.
	 */
	private void checkTraversalPreconditions(Container aContainer, Component aComponent)
	{
		if(aContainer == null || aComponent == null)
		{
			throw new IllegalArgumentException("aContainer and aComponent cannot be null");
		}
		else if(!((aContainer.isFocusTraversalPolicyProvider()) ||
			(aContainer.isFocusCycleRoot())))
		{
			throw new IllegalArgumentException
				("aContainer should be focus cycle root or focus traversal policy provider");
		}
		else if(aContainer.isFocusCycleRoot() && !(aComponent.isFocusCycleRoot(aContainer)))
		{
			throw new IllegalArgumentException
				("aContainer is not a focus cycle root of aComponent");
		}
	}

	@Override
	public Component getComponentAfter(Container aContainer, Component aComponent)
	{
		LOG.log(Level.FINER, "parameters({0}, {1})", new Object[]
		{
			aContainer, aComponent
		});

		checkTraversalPreconditions(aContainer, aComponent);

		// If aComponent sits in a policy provider below aContainer, such as a nested scene view,
		// that provider steps first. When it wraps back to its own first component, its end has
		// been reached, so traversal resumes in the outer list from the provider itself.
		Container ftp = getTopmostProvider(aContainer, aComponent);
		if(ftp != null)
		{
			if(LOG.isLoggable(Level.FINE))
			{
				LOG.log(Level.FINE, "Asking FTP {0} for component after {1}", new Object[]
				{
					ftp, aComponent
				});
			}
			FocusTraversalPolicy policy =
				ftp.getFocusTraversalPolicy();
			Component retval = policy.getComponentAfter(ftp, aComponent);
			if(retval == policy.getFirstComponent(ftp))
			{
				retval = null;
			}
			if(retval != null)
			{
				LOG.log(Level.FINE, "FTP returned {0}", retval.
					getName());
				return retval;
			}
			else
			{
				LOG.log(Level.FINE, "look for a component after FTP {0}", ftp);
				aComponent = ftp;
			}
		}

		List<Pair<FocusCandidate, Component>> widgets = buildList();
		// An unknown component gives -1, so the first increment lands on entry 0. Rejected widgets
		// and nested scenes without a default are passed over, and running off the end wraps to
		// getFirstComponent. Example: with entries [A, N, B] and focus leaving N's last field, N
		// wraps, aComponent becomes N at index 1, and B at index 2 is returned if accepted.
		int idx = find(widgets, aComponent);
		if(widgets.size() > 0)
		{
			do
			{
				idx++;
				if(idx < widgets.size())
				{
					Pair<FocusCandidate, Component> next = widgets.get(idx);
					if(next.first == FocusCandidate.WIDGET)
					{
						if(accept(next.second))
						{
							LOG.log(Level.FINE, "returning widget #{0} : {1}", new Object[]
							{
								idx, next
							});
							return next.second;
						}
					}
					else if(next.first == FocusCandidate.NESTED_SCENE)
					{
						Container nestedScene = (Container)next.second;
						Component defaultInNested = nestedScene.getFocusTraversalPolicy().getDefaultComponent(nestedScene);
						if(defaultInNested != null)
						{
							return defaultInNested;
						}
					}
				}
				else
				{
					return getFirstComponent(aContainer);
				}
			}
			while(true);

		}
		else
		{
			LOG.log(Level.FINE, "cannot find component");
			return null;
		}

	}

	@Override
	public Component getComponentBefore(Container aContainer, Component aComponent)
	{
		LOG.log(Level.FINER, "parameters({0}, {1})", new Object[]
		{
			aContainer, aComponent
		});

		checkTraversalPreconditions(aContainer, aComponent);

		// Mirrors getComponentAfter: the provider's wrap to its last component marks its start,
		// and traversal continues backward from the provider.
		Container ftp = getTopmostProvider(aContainer, aComponent);
		if(ftp != null)
		{
			if(LOG.isLoggable(Level.FINE))
			{
				LOG.log(Level.FINE, "Asking FTP {0} for component after {1}", new Object[]
				{
					ftp, aComponent
				});
			}
			FocusTraversalPolicy policy =
				ftp.getFocusTraversalPolicy();
			Component retval = policy.getComponentBefore(ftp, aComponent);
			if(retval == policy.getLastComponent(ftp))
			{
				retval = null;
			}
			if(retval != null)
			{
				LOG.log(Level.FINE, "FTP returned {0}", retval.
					getName());
				return retval;
			}
			else
			{
				aComponent = ftp;
			}
		}

		List<Pair<FocusCandidate, Component>> widgets = buildList();
		int idx = find(widgets, aComponent);
		if(widgets.size() > 0)
		{
			// idx-- > 0 tests and then decrements, so from index 2 entries 1 and 0 are visited. An
			// unknown component (-1) skips the loop and wraps to getLastComponent. Nested scenes
			// are entered at their last component.
			while(idx-- > 0)
			{
				Pair<FocusCandidate, Component> next = widgets.get(idx);
				if(next.first == FocusCandidate.WIDGET)
				{
					if(accept(next.second))
					{
						LOG.log(Level.FINE, "returning widget #{0} : {1}", new Object[]
						{
							idx, next
						});
						return next.second;
					}
				}
				else if(next.first == FocusCandidate.NESTED_SCENE)
				{
					Container nestedScene = (Container)next.second;
					Component defaultInNested = nestedScene.getFocusTraversalPolicy().getLastComponent(nestedScene);
					if(defaultInNested != null)
					{
						return defaultInNested;
					}
				}
			}
			return getLastComponent(aContainer);
		}
		else
		{
			LOG.log(Level.FINE, "cannot find component");
			return null;
		}
	}

	@Override
	public Component getFirstComponent(Container aContainer)
	{
		LOG.log(Level.FINER, "parameter({0})", aContainer);
		List<Pair<FocusCandidate, Component>> widgets = buildList();

		for(int i = 0; i < widgets.size(); ++i)
		{
			Component comp = widgets.get(i).second;
			if(accept(comp))
			{
				LOG.log(Level.FINE, "returning component #{0}", i);
				return comp;
			}
			else if(comp instanceof Container &&
				comp != aContainer &&
				((Container)comp).
					isFocusTraversalPolicyProvider())
			{
				LOG.log(Level.FINE, "returning default component from FTP of component #{0}", i);
				return ((Container)comp).
					getFocusTraversalPolicy().getDefaultComponent(
						(Container)comp);
			}
		}

		// When nothing qualifies, the first entry is still returned, accepted or not; only an
		// empty list gives null.
		if(widgets.size() > 0)
		{
			return widgets.get(0).second;
		}
		else
		{
			return null;
		}
	}

	@Override
	public Component getLastComponent(Container aContainer)
	{
		List<Pair<FocusCandidate, Component>> widgets = buildList();

		for(int i = widgets.size() - 1; i >= 0; --i)
		{
			Component comp = widgets.get(i).second;
			if(accept(comp))
			{
				LOG.log(Level.FINE, "returning component #{0}", i);
				return comp;
			}
			else if(comp instanceof Container &&
				comp != aContainer &&
				((Container)comp).
					isFocusTraversalPolicyProvider())
			{
				LOG.log(Level.FINE, "returning last component from FTP of component #{0}", i);
				return ((Container)comp).
					getFocusTraversalPolicy().getLastComponent(
						(Container)comp);
			}
		}
		// Unlike getFirstComponent there is no fallback entry, so null comes back when nothing
		// qualifies.
		return null;
	}

	@Override
	public Component getDefaultComponent(Container aContainer)
	{
		return getFirstComponent(aContainer);
	}

	/**
	 * Walks from aComponent's parent up to, but not including, focusCycleRoot, keeping the
	 * outermost policy provider met. Returns null when no provider lies between them, or when the
	 * walk passes the top of the hierarchy without meeting focusCycleRoot.
	 */
	Container getTopmostProvider(Container focusCycleRoot, Component aComponent)
	{
		Container aCont = aComponent.getParent();
		Container ftp = null;
		while(aCont != focusCycleRoot && aCont != null)
		{
			if(aCont.isFocusTraversalPolicyProvider())
			{
				ftp = aCont;
			}
			aCont = aCont.getParent();
		}
		if(aCont == null)
		{
			return null;
		}
		else
		{
			return ftp;
		}
	}

	/**
	 * When true, accept ignores visibility and displayability, so components never shown still
	 * count; only the test constructor sets it.
	 */
	private final boolean relaxedAcceptCheck;
	private boolean accept(Component aComponent)
	{
		if(aComponent.isFocusable() && aComponent.isEnabled())
		{
			if(relaxedAcceptCheck || (aComponent.isVisible() && aComponent.isDisplayable()))
			{
				return true;
			}
		}
		return false;
	}
}
