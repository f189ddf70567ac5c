/*
 * Runs one watch cycle from start to finish in a single main method. A nested ModuleEventWatcher
 * host keeps the watchers it is handed in a GenericEventWatcherContext, and main reads that
 * context directly. The watcher's onWatch reaches the host, and the host marks watchers Watched.
 * main then queries the context with Greeter's structure, registers the selected watchers on a
 * runtime probe for each chosen behavior, and fires one event through each probe. onUnWatched then
 * sends the delete back to the host, so the context holds the watcher only between those two
 * calls.
 */
import com.alibaba.jvm.sandbox.api.event.Event;
import com.alibaba.jvm.sandbox.api.resource.ModuleEventWatcher;
import com.alibaba.jvm.sandbox.api.watcher.EventWatcherContainer;
import com.alibaba.jvm.sandbox.api.watcher.condition.BehaviorCondition;
import com.alibaba.jvm.sandbox.api.watcher.condition.ClassCondition;
import com.alibaba.jvm.sandbox.api.watcher.condition.ClassOrMethodMatchType;
import com.alibaba.jvm.sandbox.api.watcher.condition.EventWatcherCondition;
import com.alibaba.jvm.sandbox.api.watcher.stateful.StatefulEventWatcher;
import com.alibaba.jvm.sandbox.api.watcher.stateful.StatefulEventWatcherImpl;
import com.alibaba.jvm.sandbox.core.eventwatcher.GenericEventWatcherContext;
import com.alibaba.jvm.sandbox.core.eventwatcher.query.StructureQuery;
import com.alibaba.jvm.sandbox.core.runtime.RuntimeProbe;
import com.alibaba.jvm.sandbox.core.runtime.RuntimeProbeManager;
import com.alibaba.jvm.sandbox.core.util.matcher.structure.BehaviorStructure;
import com.alibaba.jvm.sandbox.core.util.matcher.structure.ClassStructure;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static java.util.Collections.singletonList;

/**
 * What a module and its host do with the event-watcher core: watch one method of a class, send an
 * event through its probe, then unwatch.
 */
public class WatchExample {

    /**
     * The class the module watches.
     */
    public static class Greeter {
        /**
         * The only Greeter method that meets both conditions. Because the class is nested and has
         * no package, main prints its sign code as
         * WatchExample$Greeter#sayHello(java.lang.String).
         */
        public String sayHello(String name) {
            return "hello " + name;
        }

        /**
         * Its name fits say*, but its parameter list (String, int) does not equal the one-String
         * list the condition asks for.
         */
        public String sayGoodbye(String name, int times) {
            return "goodbye " + name;
        }
    }

    /**
     * STAND-IN for the host that loads modules and transforms classes; not part of the library.
     * It only keeps the watchers it is handed in a context.
     */
    static class HostModuleEventWatcher implements ModuleEventWatcher {
        /**
         * main reads this field directly for selection and lookup, so the host and main share one
         * set of watchers.
         */
        final GenericEventWatcherContext context = new GenericEventWatcherContext();

        @Override
        public void watch(EventWatcherContainer container) {
            // Only watchers that the context hands back are moved to Watched, and that state is
            // what later lets onUnWatched reach delete.
            for (StatefulEventWatcher watcher : context.addEventWatchersThenGetUnwatchedWatchers(container)) {
                watcher.forceSetState(StatefulEventWatcher.State.Watched);
            }
        }

        @Override
        public void delete(int watchId, Progress progress) {
            // Looks the watcher up by id in the shared context and removes that object.
            context.removeEventWatcher(context.getEventWatcher(watchId));
        }
    }

    public static void main(String[] args) throws Throwable {
        final HostModuleEventWatcher host = new HostModuleEventWatcher();

        // Methods of Greeter named say* that take one String: sayHello only.
        final StatefulEventWatcherImpl watcher = StatefulEventWatcherImpl.builder()
                .moduleEventWatcher(host)
                .eventWatcherCondition(EventWatcherCondition.builder()
                        .classCondition(ClassCondition.builder()
                                .classPath(Greeter.class.getName())
                                .classPathMatchType(ClassOrMethodMatchType.PRECISE)
                                .build())
                        .behaviorCondition(BehaviorCondition.builder()
                                .methodNameExpression("say*")
                                .methodNameMatchType(ClassOrMethodMatchType.WILDCARD)
                                .parameters(singletonList("java.lang.String"))
                                .build())
                        .build())
                .build();
        watcher.getEventListener().addEventListener(
                event -> System.out.println("listener of watcher " + watcher.getWatchId() + " got an event"));

        // Must run before the query, because until onWatch the shared context holds no watchers to
        // select.
        System.out.println("onWatch: " + watcher.onWatch() + ", state " + watcher.getState());

        final StructureQuery query = new StructureQuery(new ClassStructure(Greeter.class));
        final RuntimeProbeManager runtimeProbeManager = new RuntimeProbeManager();
        // Each entry pairs one selected behavior of Greeter with the ids of the watchers whose
        // conditions chose it.
        for (Map.Entry<BehaviorStructure, Collection<Integer>> selected
                : host.context.selectBehaviorStructure(query).asMap().entrySet()) {
            System.out.println("selected " + selected.getKey().getSignCode() + " for watchers " + selected.getValue());
            // The probe is registered with watcher objects, not ids, so the ids are resolved
            // through the same context first.
            final Set<StatefulEventWatcher> watchers = new HashSet<>();
            for (Integer watchId : selected.getValue()) {
                watchers.add(host.context.getEventWatcher(watchId));
            }
            final RuntimeProbe probe = runtimeProbeManager.registerStatefulEventWatchers(selected.getKey(), watchers);
            // What the transformed method would do when called.
            probe.getEventListener().onEvent(new Event());
        }

        // The host set the state to Watched, so this call reaches host.delete, which removes the
        // watcher from the context that the final query reads.
        watcher.onUnWatched();
        System.out.println("onUnWatched: state " + watcher.getState()
                + ", watchers selected for Greeter: " + host.context.selectEventWatchers(query).size());
    }
}
