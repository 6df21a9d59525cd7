/*
 * Stores and queries extension links, which are rows attaching a key, a value and a link string to
 * an extendable entity, on top of the shared active-objects entity persistence. The generic base
 * class drives get, persist and list, and calls transform to copy a domain link onto its stored
 * row. Every link-specific lookup and bulk removal is handed to a single ExtensionLinkSQL helper
 * built from the same utilities. selectAllForPlan adds a plan's link rows to a caller-supplied
 * query generator. getForeignKeyResolver supplies two inner resolvers that map the polymorphic
 * extendable column and the extension key column to entity classes.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.extensions;

import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.persistence.ao.AOEntityPersistence;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.ao.common.TransformerUtils;
import com.alnono.roadmap.common.data.persistence.ao.entities.extensions.sql.ExtensionLinkSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.skills.AOStage;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.port.IKeyResolver;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.EntityInfo;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioExtensionLinkPersistence;
import com.alnono.roadmap.common.rest.entities.extensions.RestExtensionLink;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AOExtensionLinkPersistence extends AOEntityPersistence<IExtensionLink, AOExtensionLink> implements
      PortfolioExtensionLinkPersistence
{

   /**
    * Built once in the constructor from the same utilities the base class gets. Every link query
    * and removal below goes through this helper and nothing else.
    */
   private final ExtensionLinkSQL extensionLinkSQL;

   @Autowired
   public AOExtensionLinkPersistence(ActiveObjectsUtilities aoPersistenceUtils)
   {
      super(aoPersistenceUtils, IExtensionLink.class, AOExtensionLink.class);
      this.extensionLinkSQL = new ExtensionLinkSQL(aoPersistenceUtils);
   }

   @Override
   public Class<? extends IEntityPersistence> getPersistenceType()
   {
      return PortfolioExtensionLinkPersistence.class;
   }

   @Override
   protected void transform(IExtensionLink source, AOExtensionLink target) throws Exception
   {
      TransformerUtils.transformVersionable(source, target);
      target.setExtensionKey(source.getExtensionKey());
      target.setExtensionLink(source.getExtensionLink());
      target.setExtendable(source.getExtendable());
   }

   @Override
   public EntityInfo getEntityInfo(String linkId) throws SQLException
   {
      return extensionLinkSQL.getEntityInfo(linkId);
   }

   @Override
   public void addExtensionLink(Class<?> extensionType, String key, String value, String link) throws SQLException
   {
      extensionLinkSQL.add(extensionType, key, value, link);
   }

   @Override
   public void removeExtensionLink(Class<?> extensionType, String key, String value, String link) throws SQLException
   {
      extensionLinkSQL.delete(extensionType, key, value, link);

   }

   @Override
   public List<String> getTargetIdsForLink(Class<?> extensionType, String key, String value) throws SQLException
   {
      return extensionLinkSQL.getTargetIdsForLink(extensionType, key, value);
   }

   @Override
   public List<RestExtensionLink> getLinksForTarget(Class<?> extensionType, String targetId) throws SQLException
   {
      return extensionLinkSQL.getLinksForTarget(extensionType, targetId);
   }

   @Override
   public void removeAllExtensionLinks(String key, String value) throws SQLException
   {
      extensionLinkSQL.removeAllExtensionLinks(key, value);
   }

   @Override
   public void removeAllExtensionLinksWithKey(Class<?> extractationType, String keyName) throws SQLException
   {
      extensionLinkSQL.removeAllExtensionLinksWithKey(extractationType, keyName);
   }

   @Override
   public void removeAllExtensionLinksWhereKeyLike(Class<?> extractationType, String keyName, String keyLike,
         String... allowedValues) throws SQLException
   {
      extensionLinkSQL.removeAllExtensionLinksWhereKeyLike(extractationType, keyName, keyLike, allowedValues);
   }

   @Override
   public void removeAllExtensionLinksWhereValueStartsWith(Class<?> extractationType, String extendableId,
         String key, String valueLeadIn) throws SQLException
   {
      extensionLinkSQL.removeAllExtensionLinksWhereValueStartsWith(extractationType, extendableId, key, valueLeadIn);
   }

   @Override
   public Set<String> getLinksForPlan(String planId) throws SQLException
   {
      return extensionLinkSQL.getExtensionLinksForPlan(planId);
   }

   @Override
   public void selectAllForPlan(AOQueryGenerator generator, String planId, boolean inOrder) throws SQLException
   {
      // Joins each link to a work item only when the polymorphic type column holds the AOWorkItem
      // class name and the extendable id matches. The WHERE clause then tests w.aoplan, so a link
      // to any other type, or to a missing work item, has no w row and is dropped. In effect the
      // left join acts as an inner join limited to work items of the plan.
      generator.withTable(AOExtensionLink.class, "e") //
            .withTable(AOWorkItem.class, "w") //
            .select().raw("e.*").from("e") //
            .leftJoin().table("w") //
            .on().colPolyType("e", "aoExtendable").eq().str(AOWorkItem.class.getName()) //
            .and().col("e", "aoExtendable").eq().colId("w") //
            .where() //
            .col("w", "aoplan").eq().numeric(planId);
      if (inOrder)
      {
         generator.orderBy().colId("e"); // just select an order, it does not matter anyway
      }
   }

   @Override
   public IKeyResolver getForeignKeyResolver(final String foreignKeyName)
   {
      // Only these two getter names get a special resolver. Any other foreign key name falls back
      // to the base class resolver.
      if ("getAOExtendable".equals(foreignKeyName))
      {
         // handle extensions
         return new ExtensionLinkForeignKeyResolver();
      }
      if ("getExtensionKey".equals(foreignKeyName))
      {
         // handle extension keys
         return new ExtensionLinkKeyForeignKeyResolver();

      }
      return super.getForeignKeyResolver(foreignKeyName);
   }

   /**
    * Resolves extension key values. A key starting with the stage prefix resolves to AOStage, and
    * any other key resolves to null.
    */
   private class ExtensionLinkKeyForeignKeyResolver implements IKeyResolver
   {

      @Override
      public Class<?> resolve(String value)
      {
         if (value.startsWith("jira-issue-stage-"))
         {
            return AOStage.class;
         }
         return null;
      }

      @Override
      public String getPrefix(String value)
      {
         // A null value, or one without the stage prefix, gives the empty string rather than null.
         if (value != null && value.startsWith("jira-issue-stage-"))
         {
            return "jira-issue-stage-";
         }
         return "";
      }

   }

   /**
    * Resolves the polymorphic extendable column. The class name of AOWorkItem is the only accepted
    * value; any other value, including null, raises a RuntimeException that names it. getPrefix
    * returns null here, while the key resolver returns an empty string.
    */
   private class ExtensionLinkForeignKeyResolver implements IKeyResolver
   {

      @Override
      public Class<?> resolve(String value)
      {
         if (AOWorkItem.class.getName().equals(value))
         {
            return AOWorkItem.class;
         }
         throw new RuntimeException("Cannot create foreign key resolver for " + "extension link type '" + value + "'.");
      }

      @Override
      public String getPrefix(String value)
      {
         return null;
      }

   }

}
