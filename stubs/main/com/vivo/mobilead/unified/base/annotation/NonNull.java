// Stand-in for the vivo ad SDK's NonNull annotation (com.vivo.mobilead, not published on Maven).
package com.vivo.mobilead.unified.base.annotation;

public @interface NonNull {
}
