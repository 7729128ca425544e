package com.leaf.common.interfaces;

/**
 * Implemented by the class named in the string resource INTEGRATION_INTERFACE_IMPLEMENTATION_CLASS,
 * which LeafUtility.getIntegrator loads by reflection. It has no members yet.
 */
public interface IntegrationInterface {
}
