// Test helper beside ARouter's own registry (same package, so it reaches Warehouse): puts a test's
// provider in place of another package's service, so a screen's call to that service can be
// observed, and puts the earlier one back.
package com.alibaba.android.arouter.core

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IProvider

object TestProviders {
    /** Registers [impl] for [service] under [path]; returns what was registered before (may be null). */
    fun put(service: Class<*>, impl: IProvider, path: String): RouteMeta? {
        val meta = RouteMeta.build(RouteType.PROVIDER, impl.javaClass, path, path.split("/")[1], null, -1, Int.MIN_VALUE)
        Warehouse.routes[path] = meta
        Warehouse.providers[impl.javaClass] = impl
        return Warehouse.providersIndex.put(service.name, meta)
    }

    /** Puts back what [put] replaced. */
    fun restore(service: Class<*>, previous: RouteMeta?) {
        if (previous == null) Warehouse.providersIndex.remove(service.name) else Warehouse.providersIndex[service.name] = previous
    }
}
