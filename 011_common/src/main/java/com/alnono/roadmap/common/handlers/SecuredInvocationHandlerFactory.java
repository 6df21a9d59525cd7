package com.alnono.roadmap.common.handlers;

import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.extensions.licenses.LicenseExtension;
import com.alnono.roadmap.common.permissions.PlanPermissions;
import com.alnono.roadmap.common.permissions.PluginPermissions;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Wraps a handler implementation in a proxy of its interface, so that every call goes through a
 * {@link SecuredInvocationHandler} (license, permissions, entity context) first.
 */
@Component
public class SecuredInvocationHandlerFactory {

    private final PortfolioPlanPersistence planPersistence;
    private final PlanPermissions planPermissions;
    private final PluginPermissions pluginPermissions;
    private final LicenseExtension licenseExtension;

    @Autowired
    public SecuredInvocationHandlerFactory(PortfolioPlanPersistence planPersistence, PlanPermissions planPermissions, PluginPermissions pluginPermissions, LicenseExtension licenseExtension) {
        this.planPersistence = planPersistence;
        this.planPermissions = planPermissions;
        this.pluginPermissions = pluginPermissions;
        this.licenseExtension = licenseExtension;
    }

    /**
     * Secures a handler whose methods take no entity context (plug-in wide checks only).
     */
    public <T> T createProxy(Class<T> handlerInterface, T handler) {
        return createProxy(handlerInterface, handler, null);
    }

    /**
     * Secures a handler whose entity contexts are resolved through the given persistence.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public <T> T createProxy(Class<T> handlerInterface, T handler, IEntityPersistence<?> persistence) {
        InvocationHandler invocationHandler = new SecuredInvocationHandler(handler, persistence, planPersistence, planPermissions, pluginPermissions, licenseExtension);
        return (T) Proxy.newProxyInstance(handlerInterface.getClassLoader(), new Class<?>[]{handlerInterface}, invocationHandler);
    }
}
