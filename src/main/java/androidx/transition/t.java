package androidx.transition;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.collection.ArrayMap;
import androidx.core.view.ViewCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Plays a {@link Transition} on a given {@link ViewGroup} root: the transition is prepared
 * right away and started at the root's next pre-draw pass.
 */
public class t {

    // Used when no transition is given
    private static Transition a_5 = new AutoTransition();

    // Running transitions per scene root, held weakly for each thread
    private static ThreadLocal<WeakReference<ArrayMap<ViewGroup,
            ArrayList<Transition>>>> b = new ThreadLocal<>();

    // Scene roots whose transition waits for the next pre-draw pass. A further request for
    // one of them is ignored.
    static ArrayList<ViewGroup> c = new ArrayList<>();

    /**
     * Prepares the given transition on the scene root and starts it at the root's next
     * pre-draw pass. Nothing happens while a transition for the same root is still waiting.
     *
     * @param sceneRoot The view root of the hierarchy that you want to see
     *                  animated with the transition.
     * @param transition The transition to play. If this is null, an
     * {@link AutoTransition} instance will be used.
     */
    public static void a(final ViewGroup sceneRoot,
            Transition transition) {
        // At most one request per root may wait for pre-draw, and only when ViewCompat.isLaidOut(sceneRoot)
        // holds.
        if (!c.contains(sceneRoot) && ViewCompat.isLaidOut(sceneRoot)) {
            // Marked pending before any listener is added, so repeat calls before the next
            // pre-draw are ignored.
            c.add(sceneRoot);
            if (transition == null) {
                transition = a_5;
            }
            // Each call works on its own copy. The shared default and the caller's instance are
            // never started themselves.
            final Transition transitionClone = transition.clone();
            // Running transitions are handled before the clone is prepared and before the listener
            // is registered.
            d(sceneRoot, transitionClone);
            Scene.setCurrentScene(sceneRoot, null);
            c(sceneRoot, transitionClone);
        }
    }

    static ArrayMap<ViewGroup, ArrayList<Transition>> b() {
        WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>> runningTransitions =
                b.get();
        // A new map is made when this thread has none or the old one has been collected. Records
        // of running transitions can therefore disappear once nothing else holds the map.
        if (runningTransitions != null) {
            ArrayMap<ViewGroup, ArrayList<Transition>> transitions = runningTransitions.get();
            if (transitions != null) {
                return transitions;
            }
        }
        ArrayMap<ViewGroup, ArrayList<Transition>> transitions = new ArrayMap<>();
        runningTransitions = new WeakReference<>(transitions);
        b.set(runningTransitions);
        return transitions;
    }

    private static void c(final ViewGroup sceneRoot,
            final Transition transitionClone) {
        if (transitionClone != null && sceneRoot != null) {
            a_2 listener = new a_2(transitionClone, sceneRoot);
            // Registered for both callbacks so that a detach before the next draw ends the request
            // instead of leaving the root pending.
            sceneRoot.addOnAttachStateChangeListener(listener);
            sceneRoot.getViewTreeObserver().addOnPreDrawListener(listener);
        }
    }

    // Deals with the transitions already running on the root before the new one is prepared
    private static void d(final ViewGroup sceneRoot,
            final Transition transitionClone) {
        ArrayList<Transition> runningTransitions = b().get(sceneRoot);
        if (runningTransitions != null && runningTransitions.size() > 0) {
            for (Transition trans : runningTransitions) {
                trans.pause(sceneRoot);
            }
        }
        if (transitionClone != null) {
            // Called with true here and with false at pre-draw, on the same clone.
            transitionClone.captureValues(sceneRoot, true);
        }
        Scene previousScene = Scene.getCurrentScene(sceneRoot);
        if (previousScene != null) {
            previousScene.exit();
        }
    }

    private static class a_2 implements ViewTreeObserver.OnPreDrawListener,
            View.OnAttachStateChangeListener {

        Transition b;
        ViewGroup c;

        a_2(Transition transition, ViewGroup sceneRoot) {
            this.b = transition;
            this.c = sceneRoot;
        }

        /**
         * Both listeners are removed, so each listener instance acts at most once.
         */
        private void a() {
            c.getViewTreeObserver().removeOnPreDrawListener(this);
            c.removeOnAttachStateChangeListener(this);
        }

        @Override
        public boolean onPreDraw() {
            a();
            // Don't start the transition if it has been removed from the pending roots
            if (!t.c.remove(c)) {
                // Returning true lets the frame draw even when nothing is started.
                return true;
            }
            // Add to running list, handle end to remove it
            final ArrayMap<ViewGroup, ArrayList<Transition>> runningTransitions =
                    t.b();
            ArrayList<Transition> currentTransitions = runningTransitions.get(c);
            ArrayList<Transition> previousRunningTransitions = null;
            if (currentTransitions == null) {
                currentTransitions = new ArrayList<Transition>();
                runningTransitions.put(c, currentTransitions);
            } else if (currentTransitions.size() > 0) {
                // Snapshot taken before b is added, so resume reaches only the earlier transitions,
                // and the loop does not walk the live list.
                previousRunningTransitions = new ArrayList<>(currentTransitions);
            }
            currentTransitions.add(b);
            b.addListener(new TransitionListenerAdapter() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    // The list is looked up again when the callback fires, not captured at start.
                    ArrayList<Transition> currentTransitions = runningTransitions.get(a_2.this.c);
                    currentTransitions.remove(transition);
                }
            });
            b.captureValues(c, false);
            if (previousRunningTransitions != null) {
                for (Transition runningTransition : previousRunningTransitions) {
                    runningTransition.resume(c);
                }
            }
            // Called last, after the earlier transitions have had resume called.
            b.playTransition(c);

            return true;
        }

        @Override
        public void onViewAttachedToWindow(View v) {
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            a();
            // The root is no longer pending. Its running transitions get resume, and this clone gets
            // clearValues(true).
            t.c.remove(c);
            final ArrayList<Transition> runningTransitions =
                    t.b().get(c);
            if (runningTransitions != null && runningTransitions.size() > 0) {
                for (Transition runningTransition : runningTransitions) {
                    runningTransition.resume(c);
                }
            }
            b.clearValues(true);
        }
    }
}
