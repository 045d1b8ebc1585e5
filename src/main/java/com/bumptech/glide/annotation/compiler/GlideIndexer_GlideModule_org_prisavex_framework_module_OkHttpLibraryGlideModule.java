/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.bumptech.glide.annotation.compiler;

public class GlideIndexer_GlideModule_org_prisavex_framework_module_OkHttpLibraryGlideModule
{
}
