/*
 * Maps class conditions to behavior indexers and finds the indexers that apply to a given class.
 * Each condition is indexed by its class-path expression in a CompositeStringIndexer and also
 * stored in a multimap to its BehaviorIndexer values, and both structures are written, removed and
 * cleared together. A lookup matches the class's own name and then its family types' names,
 * filtering each candidate by required access bits.
 */
package com.alibaba.jvm.sandbox.core.eventwatcher.indexer.classindexer;

import com.alibaba.jvm.sandbox.api.watcher.condition.ClassCondition;
import com.alibaba.jvm.sandbox.core.eventwatcher.indexer.methodindexer.BehaviorIndexer;
import com.alibaba.jvm.sandbox.core.eventwatcher.indexer.stringindexer.CompositeStringIndexer;
import com.alibaba.jvm.sandbox.core.eventwatcher.indexer.stringindexer.StringExpression;
import com.alibaba.jvm.sandbox.core.util.matcher.structure.Access;
import com.alibaba.jvm.sandbox.core.util.matcher.structure.ClassStructure;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.SetMultimap;

import java.util.HashSet;
import java.util.Set;

import lombok.NonNull;

public class CompositeClassIndexer implements ClassIndexer {
    /**
     * 类名匹配索引集
     */
    private final CompositeStringIndexer<ClassCondition> classStringIndexer = new CompositeStringIndexer<>();

    /**
     * classCondition到MethodIndexer的映射索引
     */
    private final SetMultimap<ClassCondition, BehaviorIndexer> classCondition2MethodIndexerMap = HashMultimap.create();


    /**
     * 获取与 classStructure 匹配的索引组
     * <p>
     * 原始匹配类名的 classStructure 过滤出与之匹配的 classCondition 集合。
     * <p>
     * 同时，判断 classStructure 是否其中某个类的子类，如果是，则将条件中 includeSubClasses = true 也作为匹配条件加进去
     *
     * @param classStructure 类结构
     * @return behaviorIndex
     */
    @Override
    public Set<BehaviorIndexer> index(ClassStructure classStructure) {
        //根据类名匹配,classConditionList
        Set<ClassCondition> classConditions = this.classStringIndexer.index(classStructure.getJavaClassName());
        //分析类,获取匹配的方法监听器id集合
        Set<BehaviorIndexer> results = new HashSet<>();
        // A condition applies only if every bit of its withAccess is set in the class's access
        // code: access 5 (binary 101) passes withAccess 4 but fails withAccess 2, and withAccess 0
        // always passes.
        for (ClassCondition classCondition : classConditions) {
            //判断他的其他的条件，如修饰符，是否参照子类等
            Access access = classStructure.getAccess();
            //建议的匹配器and组合
            if ((access.getAccessCode() & classCondition.getWithAccess()) == classCondition.getWithAccess()) {
                // get returns a view of the mapped indexers; addAll copies them into the result,
                // and the set drops duplicates.
                results.addAll(this.classCondition2MethodIndexerMap.get(classCondition));
            }
        }

        //按父类型匹配 includeSubClasses 的条件
        Set<ClassStructure> familyTypeClassStructures = classStructure.getFamilyTypeClassStructures();
        // Each family type's name is matched again, so a condition written for that type's name
        // can reach this class.
        for (ClassStructure familyTypeClassStructure : familyTypeClassStructures) {
            Set<ClassCondition> theClassConditions = this.classStringIndexer.index(familyTypeClassStructure.getJavaClassName());
            for (ClassCondition classCondition : theClassConditions) {
                // The access test here still reads the access code of the class being indexed, not
                // the family type's.
                Access access = classStructure.getAccess();
                //建议的匹配器and组合
                if ((access.getAccessCode() & classCondition.getWithAccess()) == classCondition.getWithAccess()) {
                    // Name matches reached through a family type count only for conditions that
                    // opt in with includeSubClasses.
                    if (classCondition.isIncludeSubClasses()) {
                        results.addAll(this.classCondition2MethodIndexerMap.get(classCondition));
                    }
                }
            }
        }
        return results;
    }

    @Override
    public void clear() {
        this.classStringIndexer.clear();
        this.classCondition2MethodIndexerMap.clear();
    }

    @Override
    public void createIndex(@NonNull ClassCondition classCondition,
                            @NonNull BehaviorIndexer behaviorIndexer) {
        //创建基于类名匹配条件的索引
        this.classStringIndexer.createIndex(toStringExpression(classCondition), classCondition);
        // The same condition can be put with several behavior indexers, and index returns all of
        // them.
        this.classCondition2MethodIndexerMap.put(classCondition, behaviorIndexer);
    }

    @Override
    public void removeIndex(ClassCondition classCondition) {
        //移除基于类名匹配条件的索引
        this.classStringIndexer.removeIndex(toStringExpression(classCondition), classCondition);
        // Drops every behavior indexer mapped to this condition, not a single pair.
        this.classCondition2MethodIndexerMap.removeAll(classCondition);
    }

    /**
     * Removal rebuilds the expression from the condition, so its class path and match type must be
     * unchanged since createIndex.
     */
    private StringExpression toStringExpression(ClassCondition classCondition) {
        return StringExpression.builder()
                .text(classCondition.getClassPath())
                .matchType(classCondition.getClassPathMatchType())
                .build();
    }
}
