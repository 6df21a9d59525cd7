/*
 * Three constants let PercentageUtils work on themes, stages and skills: themes and stages are
 * tied to their plan, and skills to their stage. Each constant answers getParent for one item and
 * getSiblings for the whole group under that parent. PercentageUtils treats the returned group as
 * including the item itself, since it counts a list of one as a lone item and skips the item by id
 * when it rebalances.
 */
package com.alnono.roadmap.common.rest.utils;

import com.alnono.roadmap.common.data.entities.common.IPercentable;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.skills.ISkill;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.entities.themes.ITheme;

import java.util.List;

/**
 * Lets PercentageUtils handle one kind of percentage-carrying item: finding its parent and listing
 * the items under that parent.
 */
public interface IPercentableCallback<TPercentable extends IPercentable, TParent>
{

    IPercentableCallback<ITheme, IPlan> THEME = new IPercentableCallback<ITheme, IPlan>() // NOSONAR
    {

        @Override
        public IPlan getParent(ITheme item) throws Exception
        {
            return item.getPlan();
        }

        @Override
        public List<ITheme> getSiblings(IPlan plan)
        {
            return plan.getThemes();
        }
    };

    /**
     * Stages have the same plan parent as themes but form their own group from getStages, so theme
     * shares and stage shares are balanced separately.
     */
    IPercentableCallback<IStage, IPlan> STAGE = new IPercentableCallback<IStage, IPlan>()
    {

        @Override
        public IPlan getParent(IStage item) throws Exception
        {
            return item.getPlan();
        }

        @Override
        public List<IStage> getSiblings(IPlan plan)
        {
            return plan.getStages();
        }
    };

    /**
     * Skills are grouped one level lower than themes and stages, under their stage rather than
     * their plan.
     */
    IPercentableCallback<ISkill, IStage> SKILL = new IPercentableCallback<ISkill, IStage>()
    {

        @Override
        public IStage getParent(ISkill item) throws Exception
        {
            return item.getStage();
        }

        @Override
        public List<ISkill> getSiblings(IStage parent)
        {
            return parent.getSkills();
        }
    };


    public TParent getParent(TPercentable item) throws Exception;

    /**
     * PercentageUtils checks the size of this list and loops over it, and it stores changes made
     * to the elements through the persistence object.
     */
    public List<TPercentable> getSiblings(TParent parent);

}
