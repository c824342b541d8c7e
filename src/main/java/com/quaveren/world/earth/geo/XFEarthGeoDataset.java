/*
 * Opens a published on-disk dataset after checking its dataset.json manifest against the world
 * profile, the version constants, the license and the hashed identities. It then reads region
 * index files that point into one shared features.dat record file. readRegion decodes each
 * referenced JSON record into a Feature and hands it to a Visitor in index order. availability
 * classifies a directory by attempting open.
 */
package com.quaveren.world.earth.geo;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaveren.world.earth.XFEarthProfile;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Map;

/**
 * Source-backed, immutable, region-addressed geographic dataset.
 */
public final class XFEarthGeoDataset {
    /**
     * A region index has a 48-byte header of four ints (magic, version, rx, rz) plus a 32-byte
     * identity, then 12-byte entries, each a long offset and an int length. MAX_RECORD is 8<<20 =
     * 8,388,608 bytes.
     */
    public static final int VERSION=1, INDEX_MAGIC=0x58464749, INDEX_HEADER=48; public static final int MAX_RECORD=8<<20; public static final String COVERAGE="SOURCE_CONTENT_ONLY_UNVERIFIED";
    public final File directory; public final JsonObject manifest; private final String identity;
    public static final class Feature { public long sourceRecord; public String sourceType,sourceId,sourceTimestamp; public JsonObject properties,sourceAttributes,tags,sourceExtras; public List<String> categories; public List<XFEarthGeoGeometry.Part> geometry; public List<Location> businessLocations; public double[] bounds; }
    public static final class Location { public double x,z; public String kind; Location(double[] p,String kind){x=p[0];z=p[1];this.kind=kind;} }
    public enum Availability { AVAILABLE_SOURCE_ONLY, NO_DATASET, INCOMPATIBLE_OR_DAMAGED }
    public interface Visitor { void accept(Feature feature)throws IOException; }
    /**
     * The profile identity is the hash of the canonical form of the profile's Gson tree, so equal
     * profile values give equal identities.
     */
    public static String profileIdentity(XFEarthProfile profile){return XFEarthGeoJson.hash(XFEarthGeoJson.canonical(XFEarthGeoJson.GSON.toJsonTree(profile)));}
    /**
     * Version markers, the source hash, the profile hash and the canonical metadata are joined by
     * newlines before hashing, so a change in any of them changes the dataset identity.
     */
    public static String datasetIdentity(String sourceHash,String profileHash,JsonObject metadata){return XFEarthGeoJson.hash("XF-GEO\n1\n1\n1\n"+sourceHash+"\n"+profileHash+"\n"+XFEarthGeoJson.canonical(metadata));}
    public static XFEarthGeoDataset open(File directory,XFEarthProfile profile)throws IOException{
        // Only completed, published datasets are accepted.
        if(directory.getName().contains(".importing-"))throw new IOException("Unpublished .importing dataset; /xc earth geo status; import a new ID and select only completed output");
        if(!directory.isDirectory())throw new FileNotFoundException("Dataset directory missing/invalid: "+directory+"; configure earthRoadDatasetDirectory or /xc earth geo import <id>, then geo select <id>");
        if(!new File(directory,"dataset.json").isFile())throw new IOException("Incomplete dataset (missing dataset.json): "+directory+"; /xc earth geo status; import a new dataset ID, never select .importing output");
        JsonObject m=XFEarthGeoJson.file(new File(directory,"dataset.json"),512<<10);
        // Runtime errors from JSON access, such as missing members or wrong types, are rewrapped
        // as IOException in the catch below, so callers deal with one exception type.
        try{
        if(!"COMPLETE".equals(XFEarthGeoJson.text(m,"state")))throw new IOException("Incomplete geographic import; /xc earth geo status; import a new dataset ID");
        // To explain a mismatch, it reports the first world profile field whose value differs from
        // the stored profile. It falls back to "profile identity" when the stored profile is
        // absent or no field differs.
        if(!profileIdentity(profile).equals(XFEarthGeoJson.text(m,"profileIdentity"))){JsonObject world=XFEarthGeoJson.GSON.toJsonTree(profile).getAsJsonObject(),stored=m.getAsJsonObject("profile");String difference="profile identity";if(stored!=null)for(Map.Entry<String,JsonElement> field:world.entrySet())if(!field.getValue().equals(stored.get(field.getKey()))){difference=field.getKey()+": dataset="+stored.get(field.getKey())+", world="+field.getValue();break;}throw new IOException("Incompatible geographic profile ("+difference+"); /xc earth geo import <new-id> in this world, then geo select <new-id>; or correct earthRoadDatasetDirectory");}
        // Every version field must match exactly, and the coverage must equal COVERAGE.
        if(m.get("formatVersion").getAsInt()!=VERSION||m.get("projectionVersion").getAsInt()!=1||m.get("classificationVersion").getAsInt()!=XFEarthGeoImporter.CLASSIFICATION_VERSION||!"1.7.10".equals(XFEarthGeoJson.text(m,"minecraftVersion"))||!COVERAGE.equals(XFEarthGeoJson.text(m,"coverage")))throw new IOException("Unsupported geographic dataset format/version; /xc earth geo import <new-id> and geo select <new-id>");

        JsonObject source=m.getAsJsonObject("source");
        // The source contract must match what the importer requires for this dataset ID.
        XFEarthGeoImporter.validateSource(source,XFEarthGeoJson.text(m,"datasetId"));
        // The stored profile must hash to profileIdentity, so the profile and its identity cannot
        // be edited apart. The directory name must also equal datasetId, and sourceSha256 must be
        // 64 lowercase hex characters.
        if(!directory.getName().equals(XFEarthGeoJson.text(m,"datasetId"))||!"ODbL-1.0".equals(XFEarthGeoJson.text(m,"license"))||!"https://opendatacommons.org/licenses/odbl/1-0/".equals(XFEarthGeoJson.text(m,"licenseUrl"))||!XFEarthGeoJson.text(source,"attribution").equals(XFEarthGeoJson.text(m,"attribution"))||!XFEarthGeoJson.text(m,"sourceSha256").matches("[0-9a-f]{64}")||!XFEarthGeoJson.hash(XFEarthGeoJson.canonical(m.get("profile"))).equals(XFEarthGeoJson.text(m,"profileIdentity")))throw new IOException("Geographic snapshot/attribution identity mismatch");
        // The dataset identity is recomputed from the manifest's own fields and must equal the
        // stored datasetIdentity before the data files are accepted.
        String id=datasetIdentity(XFEarthGeoJson.text(m,"sourceSha256"),XFEarthGeoJson.text(m,"profileIdentity"),source);
        if(!id.equals(XFEarthGeoJson.text(m,"datasetIdentity"))||!new File(directory,"features.dat").isFile()||!new File(directory,"regions").isDirectory())throw new IOException("Geographic dataset identity/files mismatch");
        return new XFEarthGeoDataset(directory,m);
        }catch(RuntimeException e){throw new IOException("Malformed geographic dataset manifest",e);}
    }
    /**
     * The stored identity is what every region index header must match in readRegion.
     */
    private XFEarthGeoDataset(File d,JsonObject m){directory=d;manifest=m;identity=XFEarthGeoJson.text(m,"datasetIdentity");}
    /**
     * A missing index yields 0 features rather than an error. The index length must be 48 plus a
     * multiple of 12: 84 bytes hold 3 entries. Each offset must leave room for a 4-byte length
     * prefix plus len bytes, and that prefix must equal len. RuntimeExceptions from decoding or
     * from the visitor are wrapped as IOException, while IOExceptions from the visitor propagate
     * unchanged. Returns the number of features visited.
     */
    public long readRegion(int rx,int rz,Visitor visitor)throws IOException{File index=new File(new File(directory,"regions"),"r."+rx+"."+rz+".xgi");if(!index.exists())return 0;long count=0;try(DataInputStream in=new DataInputStream(new BufferedInputStream(new FileInputStream(index)));RandomAccessFile features=new RandomAccessFile(new File(directory,"features.dat"),"r")){if(index.length()<INDEX_HEADER||(index.length()-INDEX_HEADER)%12!=0||in.readInt()!=INDEX_MAGIC||in.readInt()!=VERSION||in.readInt()!=rx||in.readInt()!=rz)throw new IOException("Invalid geographic region index header");byte[] h=new byte[32];in.readFully(h);if(!identity.equals(XFEarthGeoJson.hex(h)))throw new IOException("Geographic region belongs to another dataset");long n=(index.length()-INDEX_HEADER)/12;for(long i=0;i<n;i++){long off=in.readLong();int len=in.readInt();if(off<0||len<1||len>MAX_RECORD||off>features.length()-4-len)throw new IOException("Invalid geographic feature reference");features.seek(off);if(features.readInt()!=len)throw new IOException("Geographic feature length mismatch");byte[] b=new byte[len];features.readFully(b);try{Feature f=XFEarthGeoJson.GSON.fromJson(XFEarthGeoJson.object(b),Feature.class);if(f==null||f.bounds==null||f.geometry==null||f.categories==null||f.sourceType==null||f.sourceId==null||f.sourceTimestamp==null)throw new IOException("Incomplete derived geographic feature");visitor.accept(f);count++;}catch(RuntimeException e){throw new IOException("Malformed derived geographic feature or failed visitor",e);}}}return count;}
    /**
     * A missing directory means NO_DATASET. Any failure of open, whether checked or runtime, means
     * INCOMPATIBLE_OR_DAMAGED.
     */
    public static Availability availability(File directory,XFEarthProfile profile){if(!directory.exists())return Availability.NO_DATASET;try{open(directory,profile);return Availability.AVAILABLE_SOURCE_ONLY;}catch(IOException|RuntimeException e){return Availability.INCOMPATIBLE_OR_DAMAGED;}}
    /**
     * Converts each pair of hex characters into one byte, so "0a" becomes 10. Uppercase or
     * wrong-length input is rejected by the pattern.
     */
    static byte[] identityBytes(String hex){if(!hex.matches("[0-9a-f]{64}"))throw new IllegalArgumentException("Invalid dataset SHA-256");byte[] r=new byte[32];for(int i=0;i<32;i++)r[i]=(byte)Integer.parseInt(hex.substring(i*2,i*2+2),16);return r;}
}
