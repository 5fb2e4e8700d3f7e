/*
 * Extracts tar and zip archives into a directory and hashes strings to MD5 hex. unTar and unzip
 * each walk the archive's entries in order and check every target with isInsideDirectory before
 * touching the disk. They report what they extracted as FileEntry lists: unTar uses absolute
 * paths, unzip uses entry names. copyInputStreamToFile streams one input into one file.
 */
package com.renvavik.android.utils;

import android.content.Context;
import android.util.Log;

import com.renvavik.android.activities.MainActivityKt;
import com.renvavik.android.models.FileEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.utils.IOUtils;

public class JavaHelper {

  /**
   * Hashes the string's bytes in the platform default charset. The result is 32 lowercase hex
   * characters, two per digest byte, or "" if MD5 is unavailable.
   */
  public static final String md5(final String s) {
    try {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      digest.update(s.getBytes());
      byte messageDigest[] = digest.digest();

      // Create Hex String
      StringBuilder hexString = new StringBuilder();
      for (int aMessageDigest : messageDigest) {
        // Masking drops the sign extension of the byte-to-int widening: byte -1 becomes 0xFF,
        // giving "ff" rather than "ffffffff". Byte 0x0A gives "a", which the loop below pads to
        // "0a".
        String h = Integer.toHexString(0xFF & aMessageDigest);
        while (h.length() < 2)
          h = "0" + h;
        hexString.append(h);
      }
      return hexString.toString();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    return "";
  }

  public static void copyInputStreamToFile(InputStream in, File file) {
    try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
      byte[] buf = new byte[1024];
      int len;
      // Stops on a read of 0 or -1. Any exception is printed and swallowed; both streams are
      // closed either way.
      while ((len = input.read(buf)) > 0) {
        out.write(buf, 0, len);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static List<FileEntry> unTar(final Context context,
      final File inputFile,
      final File outputDir) throws
      FileNotFoundException, IOException, ArchiveException {

    final List<File> untaredFiles = new LinkedList<>();
    final InputStream is = new FileInputStream(inputFile);
    final TarArchiveInputStream tarInputStream =
        (TarArchiveInputStream) new ArchiveStreamFactory()
            .createArchiveInputStream(
                "tar", is);
    TarArchiveEntry entry;
    /* Read the tar entries using the getNextEntry method **/
    while ((entry = (TarArchiveEntry) tarInputStream.getNextEntry()) != null) {
      // The match is anywhere in the path, so "dir/._x" and "a._b" are both skipped.
      if (entry.getName().contains("._")) {
        continue;
      }
      String outputFileName = entry.getName();
      // Only a leading "cache/" or "./cache/" is stripped, so "./cache/song.mp3" lands at
      // outputDir/song.mp3.
      if (outputFileName.startsWith("cache/")) {
        outputFileName = outputFileName.replaceFirst("cache/", "");
      }
      if (outputFileName.startsWith("./cache/")) {
        outputFileName = outputFileName.replaceFirst("./cache/", "");
      }
      final File outputFile = new File(outputDir, outputFileName);
      // Unlike unzip, an escaping entry is only logged and skipped, and extraction goes on.
      if (!isInsideDirectory(outputDir, outputFile)) {
        Log.d("AppTag:", "unTar: entry outside of target directory skipped: " + entry.getName());
        continue;
      }
      // A directory entry whose directory already exists falls into the else branch. There it is
      // logged as skipped and added to the result list.
      if (entry.isDirectory() && !outputFile.exists()) {
        outputFile.mkdirs();
      } else {
        try {
          // Existing files are never overwritten, but they are still reported in the result as
          // extracted.
          if (!outputFile.exists()) {
            try (OutputStream outputFileStream = new FileOutputStream(outputFile)) {
              // The tar stream yields only the current entry's bytes here, so the copy stops at
              // the entry's end.
              IOUtils.copy(tarInputStream, outputFileStream);
            } catch (Exception copyError) {
              // A partial file would be skipped as already extracted on the next run.
              outputFile.delete();
              throw copyError;
            }
            UntarTaskKt.logTar("File created: " + outputFile.getAbsolutePath());
          } else {
            UntarTaskKt.logTar("File creation skipped (File already exist): " + outputFile.getAbsolutePath());
          }
          untaredFiles.add(outputFile);
        } catch (Exception ex) {
          Log.d("AppTag:", "unTar: " + ex.getMessage());
        }
      }
    }
    tarInputStream.close();

    ArrayList<FileEntry> entries = new ArrayList<>();
    for (File file : untaredFiles) {
      entries.add(new FileEntry(file.getAbsolutePath(), false));
    }
    return entries;
  }

  public static ArrayList<FileEntry> unzip(InputStream zipFileStream, File destDirectory)
      throws IOException {
    ZipInputStream zipIn = new ZipInputStream(zipFileStream);
    ArrayList<FileEntry> entries = new ArrayList<>();
    // The log shows the stream's toString, not a file name.
    MainActivityKt.log("Unzipping file " + zipFileStream.toString());

    try {
      byte[] buffer = new byte[8192];
      ZipEntry entry;

      while ((entry = zipIn.getNextEntry()) != null) {
        File destinationFile = new File(destDirectory, entry.getName());
        if (!isInsideDirectory(destDirectory, destinationFile)) {
          // The check happens before any write for this entry, but files written for earlier
          // entries stay on disk.
          throw new IOException("Entry is outside of the target directory: " + entry.getName());
        }

        if (entry.isDirectory()) {
          // All slashes are removed, not just the trailing one: "songs/" gives "songs", "a/b/"
          // gives "ab", and "/" gives "", which is not listed.
          String directoryName = entry.getName().replaceAll("/", "");
          if (directoryName.length() > 0) {
            entries.add(new FileEntry(directoryName, true));
          }
        }

        // For a file entry, its parent directory is created, so files inside folders need no
        // separate directory entries.
        File destinationDir = entry.isDirectory() ? destinationFile : destinationFile.getParentFile();

        if (!destinationDir.isDirectory() && !destinationDir.mkdirs()) {
          throw new FileNotFoundException("Failed to ensure directory: " + destinationDir.getAbsolutePath());
        }

        if (entry.isDirectory()) {
          continue;
        }

        entries.add(new FileEntry(entry.getName(), false));

        // Unlike unTar, existing files are overwritten.
        try (FileOutputStream fileOut = new FileOutputStream(destinationFile)) {
          int len;
          while ((len = zipIn.read(buffer)) != -1) {
            fileOut.write(buffer, 0, len);
          }
        }
      }
    } finally {
      // Closing the ZipInputStream also closes the caller's zipFileStream.
      zipIn.close();
      MainActivityKt.log("Zip stream closed");
    }

    return entries;
  }

  private static boolean isInsideDirectory(File dir, File file) throws IOException {
    // Canonical paths resolve ".." and symbolic links, so "../x" or a link pointing outward fails
    // the test.
    String dirPath = dir.getCanonicalPath();
    String filePath = file.getCanonicalPath();
    // The trailing separator stops a sibling such as "/data/out2/x" from matching dir "/data/out".
    // The equals case admits the directory itself, as with an entry "./".
    String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
    return filePath.equals(dirPath) || filePath.startsWith(prefix);
  }
}
