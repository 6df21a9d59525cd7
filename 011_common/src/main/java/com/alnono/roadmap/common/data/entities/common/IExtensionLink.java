/*
 * Persistent link between an extendable entity and an item in an extension, identified by an
 * extension key and a link string. It carries status info, self and full progress, and self and
 * full work info, each with a getter and a setter. The XML annotations map the link under the name
 * "link" and mark extensionKey as a foreign-key dependency.
 */
package com.alnono.roadmap.common.data.entities.common;

import com.alnono.roadmap.common.data.entities.common.IIdentifiable;
import com.alnono.roadmap.common.data.entities.workitems.IProgress;
import com.alnono.roadmap.common.data.entities.workitems.IStatusInfo;
import com.alnono.roadmap.common.data.entities.workitems.IWorkInfo;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlForeignKeyRelation;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlName;

public interface IExtensionLink extends IIdentifiable {

    /**
     * Gets the extension key that this link is attached to.
     */
    @XmlForeignKeyRelation(dependsOn="extensionKey")
    String getExtensionKey();

    void setExtensionKey(String extensionKey);

    /**
     * Gets the link that this extension represents in a specific Extension.
     */
    @XmlName("link")
    String getExtensionLink();

    void setExtensionLink(String link);

    /**
     * The entity that this link is attached to, set and read as a whole object rather than by id.
     */
    IExtendable getExtendable();

    void setExtendable(IExtendable extendable);

    IStatusInfo getStatusInfo();

    void setStatusInfo(IStatusInfo statusInfo);

    IProgress getSelfProgress();

    void setSelfProgress(IProgress ownProgressInfo);

    IProgress getFullProgress();

    void setFullProgress(IProgress overallProgressInfo);

    IWorkInfo getSelfWorkInfo();

    void setSelfWorkInfo(IWorkInfo ownWorkInfo);

    IWorkInfo getFullWorkInfo();

    void setFullWorkInfo(IWorkInfo overallWorkInfo);

}
