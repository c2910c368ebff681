/*
 * Extracts every entry of a zip file into a destination directory, creating the directory and any
 * subfolders, and streams each file through a 1 KB buffer. An IOException is printed and
 * swallowed, so the caller cannot tell whether extraction succeeded.
 */
package ir.norrivel.mh.islamicplaces;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnZipFile {

    public static void unZipIt(String zipFilePath,String destDirectory) {

        byte[] buffer = new byte[1024];

        try{

            File folder = new File(destDirectory);
            if(!folder.exists()){
                // mkdir creates only the last directory level, so the parent of destDirectory must
                // already exist.
                folder.mkdir();
            }
            String basePath = folder.getCanonicalPath();
            // The trailing separator keeps the prefix check from matching a sibling folder whose
            // name merely starts with the destination's name.
            if(!basePath.endsWith(File.separator)){
                basePath = basePath + File.separator;
            }

            ZipInputStream zis =
                    new ZipInputStream(new FileInputStream(zipFilePath));
            ZipEntry ze = zis.getNextEntry();

            while(ze!=null){

                String fileName = ze.getName();
                File newFile = new File(destDirectory + File.separator + fileName);

                // Entries whose canonical path resolves outside the destination, such as a name
                // beginning with "../", are skipped without being written.
                if(!newFile.getCanonicalPath().startsWith(basePath)){
                    System.out.println("file skipped : "+ fileName);
                    ze = zis.getNextEntry();
                    continue;
                }

                System.out.println("file unzip : "+ newFile.getAbsoluteFile());

                if(ze.isDirectory()){
                    newFile.mkdirs();
                    ze = zis.getNextEntry();
                    continue;
                }

                // Creates parent folders for entries whose directory entry is absent or comes
                // later in the archive.
                new File(newFile.getParent()).mkdirs();

                FileOutputStream fos = new FileOutputStream(newFile);

                int len;
                // read returns only bytes of the current entry and returns -1 at its end, which
                // ends this file's copy loop.
                while ((len = zis.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }

                fos.close();
                ze = zis.getNextEntry();
            }

            zis.closeEntry();
            zis.close();

            System.out.println("Done");

        }catch(IOException ex){
            ex.printStackTrace();
        }
    }
}
