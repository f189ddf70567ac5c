/*
 * Indexes watcher ids by behavior-name expressions and filters them against their recorded
 * conditions. createIndex writes the same name expression into two string indexers, one for
 * watcher ids and one for the conditions themselves, and records the link from id to condition.
 * doIndex takes the name-matched ids and keeps an id only when one of its conditions both matched
 * the name and passes checkDef on access and parameter types.
 */
package com.alibaba.jvm.sandbox.core.eventwatcher.indexer.methodindexer;

import com.alibaba.jvm.sandbox.api.watcher.condition.BehaviorCondition;
import com.alibaba.jvm.sandbox.core.eventwatcher.indexer.stringindexer.CompositeStringIndexer;
import com.alibaba.jvm.sandbox.core.eventwatcher.indexer.stringindexer.StringExpression;
import com.alibaba.jvm.sandbox.core.util.Lists;
import com.alibaba.jvm.sandbox.core.util.matcher.structure.BehaviorStructure;
import com.alibaba.jvm.sandbox.core.util.matcher.structure.ClassStructure;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.SetMultimap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import lombok.NonNull;

/**
 * Matches a behavior by name first, then drops watchers none of whose recorded conditions accepts
 * its name, access and parameters.
 */
public class CompositeBehaviorIndexer extends AbstractBehaviorIndexer {


    /*
     * 监听器名字匹配索引
     * 这里返回与该matcher匹配的所有watcherId,但是还需要对不符合def规则的进行过滤
     */
    private final CompositeStringIndexer<Integer> stringIndexer = new CompositeStringIndexer<>();

    /**
     * The same name index over the conditions, so a condition is checked only on the names it
     * matches.
     */
    private final CompositeStringIndexer<BehaviorCondition> conditionIndexer = new CompositeStringIndexer<>();


    /**
     * watcherId到BehaviorCondition的多对多关系
     */
    private SetMultimap<Integer, BehaviorCondition> watcherId2DefinitionMap = HashMultimap.create();

    @Override
    protected Set<Integer> doIndex(BehaviorStructure behaviorStructure) {
        //根据名字，获取watcherId
        Set<Integer> watcherIds = stringIndexer.index(behaviorStructure.getName());
        // Needed because one watcher can hold conditions with different name expressions: if
        // watcher 7 has conditions A and B and only A matches this name, namedConditions is {A},
        // so B cannot keep watcher 7 even when its access and parameters fit.
        Set<BehaviorCondition> namedConditions = conditionIndexer.index(behaviorStructure.getName());
        // Removing from watcherIds leaves the index intact, because CompositeStringIndexer.index
        // returns a new HashSet.
        for (Iterator<Integer> iterator = watcherIds.iterator(); iterator.hasNext(); ) {
            //取出id，然后校验一下之前定义的def是否匹配(这里已经匹配了一部分)
            Integer watcherId = iterator.next();
            Set<BehaviorCondition> methodConditions = watcherId2DefinitionMap.get(watcherId);
            boolean matched = false;
            for (BehaviorCondition behaviorCondition : methodConditions) {
                // A watcher is kept if any condition recorded for it accepts this behavior's name,
                // access and parameters.
                matched |= namedConditions.contains(behaviorCondition) && checkDef(behaviorStructure, behaviorCondition);
            }
            if (!matched) {
                iterator.remove();
            }
        }
        return watcherIds;
    }

    private StringExpression toStringExpression(BehaviorCondition behaviorCondition) {
        return StringExpression.builder()
                .text(behaviorCondition.getMethodNameExpression())
                .matchType(behaviorCondition.getMethodNameMatchType())
                .build();
    }

    @Override
    public void createIndex(@NonNull BehaviorCondition behaviorCondition,
                            @NonNull Integer watcherId) {
        //transfor for stringExpression
        StringExpression stringExpression = toStringExpression(behaviorCondition);
        //创建基于方法名匹配条件的索引
        stringIndexer.createIndex(stringExpression, watcherId);
        conditionIndexer.createIndex(stringExpression, behaviorCondition);
        // One watcher may hold several conditions, and one of them must pass in doIndex.
        watcherId2DefinitionMap.put(watcherId, behaviorCondition);
    }

    private boolean checkDef(BehaviorStructure behaviorStructure, BehaviorCondition behaviorCondition) {
        // Parameter types are compared by Java class name, in the order
        // getParameterTypeClassStructures gives them.
        List<String> params = new ArrayList<>();
        List<ClassStructure> classStructures = behaviorStructure.getParameterTypeClassStructures();
        for (ClassStructure classStructure :
                classStructures) {
            params.add(classStructure.getJavaClassName());
        }
        return this.checkAccess(behaviorStructure.getAccess().getAccessCode(), behaviorCondition.getAccess())
                && this.checkParams(params, behaviorCondition.getParameters());
    }

    private boolean checkAccess(Integer access, Integer defAccess) {
        // A null or negative access in the condition turns the access check off.
        if (defAccess == null || defAccess < 0) {
            return true;
        }
        // Otherwise the behavior passes only when it has none of the condition's access bits:
        // access 9 with defAccess 2 gives 0 and passes, while defAccess 8 gives 8 and fails.
        return (access & defAccess) == 0;
    }

    private boolean checkParams(List<String> params, List<String> defParams) {
        // A parameter list of exactly one "*" accepts any parameters; any other list, including
        // null, goes to Lists.equals.
        if (defParams != null && defParams.size() == 1 && defParams.get(0).equals("*")) {
            return true;
        }
        return Lists.equals(params, defParams);
    }

    @Override
    public void clear() {
        // All three structures are cleared together, so no id or condition survives without its
        // links.
        this.stringIndexer.clear();
        this.conditionIndexer.clear();
        this.watcherId2DefinitionMap.clear();
    }
}
