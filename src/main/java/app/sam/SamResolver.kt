package app.sam

/**
 * A resolver of SAM (single abstract method) conversions; SamResolverCache is one.
 */
interface SamResolver
