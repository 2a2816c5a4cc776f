/*
 * Static helpers used by the activity. They hash UTF-8 text with SHA-1, look up packages, show
 * long toasts, copy streams and files, and empty folders. Content behind a URI is copied into a
 * cache folder so that native code gets a plain path. createFauxSysfsUSB empties its folder
 * through deleteFolderContent and then writes a single device entry: text attribute files plus the
 * raw descriptors, laid out like the kernel's USB sysfs. setPermissions666 opens such files to
 * every user.
 */
package de.ralrazo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.io.IOUtils;

/**
 * Small helpers of the activity: hashing, packages, toasts, files and URIs, and the faux sysfs that the
 * USB sensor driver reads to find its device.
 */
public class PTools {
    public static byte[] hashSHA1AsBytes(String text) throws UnsupportedEncodingException, NoSuchAlgorithmException
    {
        // The digest is always 20 bytes long. An empty string still hashes, to the digest of zero
        // bytes.
        return MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
    }

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager)
    {
        try {
            // Flags 0 asks for no extra package details, because only the lookup's success
            // matters. An unknown name lands in the catch and gives false.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
    }

    public static void toast(String message, Context context)
    {
        // Toast.makeText needs a thread with a Looper, so this is meant for the main thread.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void copyStreams(InputStream input, OutputStream output) throws IOException
    {
        // Copies up to the input's end and closes neither stream. Every caller here closes both
        // through try-with-resources.
        IOUtils.copy(input, output);
    }

    // Read and write for everyone, so that the sensor driver can open the file.
    public static void setPermissions666(String folder, String fileName)
    {
        File file = new File(folder, fileName);
        // With ownerOnly false the bit is set for all users, not only the app. The boolean results
        // are not checked.
        file.setReadable(true, false);
        file.setWritable(true, false);
    }

    public static boolean doesFileNameHaveExtension(String fileName, String extension)
    {
        // The dot is added and both sides are lowercased. So ("Scan.PLY", "ply") is true,
        // ("scanply", "ply") is false, and a null name is false.
        return fileName != null && fileName.toLowerCase().endsWith("." + extension.toLowerCase());
    }

    public static String getFileNameFromFileUri(Uri uri)
    {
        return uri.getLastPathSegment();
    }

    // Copies the content the URI points at into the cache folder, under its file name.
    public static String filePathFromUri(Uri uri, String cacheFolder, Context context)
    {
        try {
            // The file is named after the URI's last path segment, so a cached file of the same
            // name is overwritten. A null segment makes the File constructor throw, and the catch
            // turns that into null.
            File target = new File(cacheFolder, getFileNameFromFileUri(uri));
            try (InputStream input = context.getContentResolver().openInputStream(uri);
                 OutputStream output = new FileOutputStream(target)) {
                copyStreams(input, output);
            }
            return target.getAbsolutePath();
        }
        catch (Exception ex) {
            PLog.e("filePathFromUri(): could not copy " + uri + ": " + ex);
            return null;
        }
    }

    // Empties the folder and keeps it.
    public static void deleteFolderContent(File folder)
    {
        File[] files = folder.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            // Subfolders are emptied before their own delete because File.delete removes only
            // empty directories.
            if (file.isDirectory())
                deleteFolderContent(file);
            file.delete();
        }
    }

    /**
     * Writes the device's entry of a sysfs-like tree under the folder (as /sys/bus/usb/devices/ holds it),
     * from which the sensor driver's libusb finds the device it is handed by file descriptor: bus and
     * device number, vendor and product id, the active configuration and the raw descriptors.
     */
    public static void createFauxSysfsUSB(String folder, UsbDevice usbDevice, UsbDeviceConnection connection, int configurationValue) throws IOException
    {
        // The device name is /dev/bus/usb/<bus>/<device>.
        String[] nameParts = usbDevice.getDeviceName().split("/");
        // For a device name ending in "001/004" this gives bus 1 and device 4, since parseInt
        // drops the leading zeros. The entry folder is then "1-4".
        int busNumber = Integer.parseInt(nameParts[nameParts.length - 2]);
        int deviceNumber = Integer.parseInt(nameParts[nameParts.length - 1]);

        File root = new File(folder);
        // Clearing first means an entry left from an earlier device never sits beside the new one.
        deleteFolderContent(root);
        File deviceDir = new File(root, busNumber + "-" + deviceNumber);
        if (!deviceDir.isDirectory() && !deviceDir.mkdirs())
            throw new IOException("Cannot create " + deviceDir);

        String[][] attributes = {
                {"busnum", String.valueOf(busNumber)},
                {"devnum", String.valueOf(deviceNumber)},
                {"idVendor", String.format("%04x", usbDevice.getVendorId())},
                {"idProduct", String.format("%04x", usbDevice.getProductId())},
                {"bConfigurationValue", String.valueOf(configurationValue)}};
        for (String[] attribute : attributes) {
            try (FileWriter writer = new FileWriter(new File(deviceDir, attribute[0]))) {
                // Each value is one line ending in a newline. Ids are four lowercase hex digits,
                // e.g. vendor 0x1D27 becomes "1d27".
                writer.write(attribute[1] + "\n");
            }
        }
        byte[] descriptors = connection.getRawDescriptors();
        try (OutputStream output = new FileOutputStream(new File(deviceDir, "descriptors"))) {
            // The descriptors file is created even when no descriptors come back, and is then
            // empty.
            if (descriptors != null)
                output.write(descriptors);
        }
    }
}
