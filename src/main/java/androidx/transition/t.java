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
    private static Transition sDefaultTransition = new AutoTransition();

    // Running transitions per scene root, held weakly for each thread
    private static ThreadLocal<WeakReference<ArrayMap<ViewGroup,
            ArrayList<Transition>>>> sRunningTransitions = new ThreadLocal<>();

    // Scene roots whose transition waits for the next pre-draw pass. A further request for
    // one of them is ignored.
    static ArrayList<ViewGroup> sPendingTransitions = new ArrayList<>();

    /**
     * Prepares the given transition on the scene root and starts it at the root's next
     * pre-draw pass. Nothing happens while a transition for the same root is still waiting.
     *
     * @param sceneRoot The view root of the hierarchy that you want to see
     *                  animated with the transition.
     * @param transition The transition to play. If this is null, an
     * {@link AutoTransition} instance will be used.
     */
    public static void beginDelayedTransition(final ViewGroup sceneRoot,
            Transition transition) {
        // At most one request per root may wait for pre-draw, and only when ViewCompat.isLaidOut(sceneRoot)
        // holds.
        if (!sPendingTransitions.contains(sceneRoot) && ViewCompat.isLaidOut(sceneRoot)) {
            // Marked pending before any listener is added, so repeat calls before the next
            // pre-draw are ignored.
            sPendingTransitions.add(sceneRoot);
            if (transition == null) {
                transition = sDefaultTransition;
            }
            // Each call works on its own copy. The shared default and the caller's instance are
            // never started themselves.
            final Transition transitionClone = transition.clone();
            // Running transitions are handled before the clone is prepared and before the listener
            // is registered.
            sceneChangeSetup(sceneRoot, transitionClone);
            Scene.setCurrentScene(sceneRoot, null);
            sceneChangeRunTransition(sceneRoot, transitionClone);
        }
    }

    static ArrayMap<ViewGroup, ArrayList<Transition>> getRunningTransitions() {
        WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>> runningTransitions =
                sRunningTransitions.get();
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
        sRunningTransitions.set(runningTransitions);
        return transitions;
    }

    private static void sceneChangeRunTransition(final ViewGroup sceneRoot,
            final Transition transitionClone) {
        if (transitionClone != null && sceneRoot != null) {
            MultiListener listener = new MultiListener(transitionClone, sceneRoot);
            // Registered for both callbacks so that a detach before the next draw ends the request
            // instead of leaving the root pending.
            sceneRoot.addOnAttachStateChangeListener(listener);
            sceneRoot.getViewTreeObserver().addOnPreDrawListener(listener);
        }
    }

    // Deals with the transitions already running on the root before the new one is prepared
    private static void sceneChangeSetup(final ViewGroup sceneRoot,
            final Transition transitionClone) {
        ArrayList<Transition> runningTransitions = getRunningTransitions().get(sceneRoot);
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

    private static class MultiListener implements ViewTreeObserver.OnPreDrawListener,
            View.OnAttachStateChangeListener {

        Transition mTransition;
        ViewGroup mSceneRoot;

        MultiListener(Transition transition, ViewGroup sceneRoot) {
            this.mTransition = transition;
            this.mSceneRoot = sceneRoot;
        }

        /**
         * Both listeners are removed, so each listener instance acts at most once.
         */
        private void removeListeners() {
            mSceneRoot.getViewTreeObserver().removeOnPreDrawListener(this);
            mSceneRoot.removeOnAttachStateChangeListener(this);
        }

        @Override
        public boolean onPreDraw() {
            removeListeners();
            // Don't start the transition if it has been removed from the pending roots
            if (!t.sPendingTransitions.remove(mSceneRoot)) {
                // Returning true lets the frame draw even when nothing is started.
                return true;
            }
            // Add to running list, handle end to remove it
            final ArrayMap<ViewGroup, ArrayList<Transition>> runningTransitions =
                    t.getRunningTransitions();
            ArrayList<Transition> currentTransitions = runningTransitions.get(mSceneRoot);
            ArrayList<Transition> previousRunningTransitions = null;
            if (currentTransitions == null) {
                currentTransitions = new ArrayList<Transition>();
                runningTransitions.put(mSceneRoot, currentTransitions);
            } else if (currentTransitions.size() > 0) {
                // Snapshot taken before mTransition is added, so resume reaches only the earlier
                // transitions, and the loop does not walk the live list.
                previousRunningTransitions = new ArrayList<>(currentTransitions);
            }
            currentTransitions.add(mTransition);
            mTransition.addListener(new TransitionListenerAdapter() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    // The list is looked up again when the callback fires, not captured at start.
                    ArrayList<Transition> currentTransitions = runningTransitions.get(MultiListener.this.mSceneRoot);
                    currentTransitions.remove(transition);
                }
            });
            mTransition.captureValues(mSceneRoot, false);
            if (previousRunningTransitions != null) {
                for (Transition runningTransition : previousRunningTransitions) {
                    runningTransition.resume(mSceneRoot);
                }
            }
            // Called last, after the earlier transitions have had resume called.
            mTransition.playTransition(mSceneRoot);

            return true;
        }

        @Override
        public void onViewAttachedToWindow(View v) {
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            removeListeners();
            // The root is no longer pending. Its running transitions get resume, and this clone gets
            // clearValues(true).
            t.sPendingTransitions.remove(mSceneRoot);
            final ArrayList<Transition> runningTransitions =
                    t.getRunningTransitions().get(mSceneRoot);
            if (runningTransitions != null && runningTransitions.size() > 0) {
                for (Transition runningTransition : runningTransitions) {
                    runningTransition.resume(mSceneRoot);
                }
            }
            mTransition.clearValues(true);
        }
    }
}
