/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.bumptech.glide.annotation.compiler;

public class GlideIndexer_GlideModule_com_cytetor_quavovo_AppGlideModuleImpl
{
}
