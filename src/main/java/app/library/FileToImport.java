/*
 * Value object pairing a source File, which must not be null, with a uri string that may be null.
 * equals, hashCode and toString each use both fields, so two instances match only when the file
 * and the uri both match, with a null uri counting as equal to another null uri.
 */
package app.library;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class FileToImport {
  public final File sourceFile;
  public final String uri;

  public FileToImport(File sourceFile, String uri) {
    Intrinsics.checkNotNullParameter(sourceFile, "sourceFile");
    this.sourceFile = sourceFile;
    this.uri = uri;
  }

  public boolean equals(Object other) {
    if (this == other) {
      return true;
    } else if (!(other instanceof FileToImport)) {
      return false;
    } else {
      FileToImport fileToImport = (FileToImport)other;
      if (!Intrinsics.areEqual(this.sourceFile, fileToImport.sourceFile)) {
        return false;
      } else {
        // Intrinsics.areEqual treats two null uris as equal and otherwise calls equals.
        return Intrinsics.areEqual(this.uri, fileToImport.uri);
      }
    }
  }

  public int hashCode() {
    int fileHash = this.sourceFile.hashCode();
    String currentUri = this.uri;
    int uriHash;
    // A null uri contributes 0 to the hash, which keeps hashCode consistent with equals for null
    // uris.
    if (currentUri == null) {
      uriHash = 0;
    } else {
      uriHash = currentUri.hashCode();
    }

    // Example: a file hash of 2 and a null uri give 2 * 31 + 0 = 62.
    return fileHash * 31 + uriHash;
  }

  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("FileToImport(sourceFile=");
    builder.append(this.sourceFile);
    builder.append(", uri=");
    builder.append(this.uri);
    builder.append(')');
    return builder.toString();
  }
}
