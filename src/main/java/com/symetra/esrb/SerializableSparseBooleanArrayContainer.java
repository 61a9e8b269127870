/*
 * Wraps an Android SparseBooleanArray so it can pass through Java serialization. writeObject
 * writes a version long, the entry count, then each key followed by its boolean. readObject reads
 * the same sequence back into a fresh array.
 */
package com.symetra.esrb;

import android.util.SparseBooleanArray;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

 public class SerializableSparseBooleanArrayContainer implements Serializable {


     private static final long serialVersionUID = 393662066105575556L;




	 private SparseBooleanArray mSparseArray;

     public SerializableSparseBooleanArrayContainer(SparseBooleanArray sparseArray) {
         mSparseArray = sparseArray;
     }

     public SparseBooleanArray getSparseArray() {
         return mSparseArray;
     }

     public void setSparseArray(SparseBooleanArray sparseArray) {
         mSparseArray = sparseArray;
     }

     /**
      * The stream layout is one long, one int count, then count pairs of an int key and a boolean.
      * readObject must consume exactly this order. A null array fails here on size().
      */
     private void writeObject(ObjectOutputStream out) throws IOException {
         out.writeLong(serialVersionUID);
         final int size = mSparseArray.size();
         out.writeInt(size);
         for (int i = 0; i < size; i++) {
             final int key = mSparseArray.keyAt(i);
             out.writeInt(key);
             out.writeBoolean(mSparseArray.get(key));
         }
     }

     /**
      * Any stream whose leading long differs from serialVersionUID is rejected before the array is
      * built. A count of 0 yields an empty array. If a key repeats, put keeps the last value read.
      */
     private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    	 if (in.readLong()!=serialVersionUID) {
    		 throw new IOException("serial version mismatch");
    	 }
         final int size = in.readInt();
         mSparseArray = new SparseBooleanArray(size);
         for (int i = 0; i < size; i++) {
             final int key = in.readInt();
             final boolean value = in.readBoolean();
             mSparseArray.put(key, value);
         }
     }
 }
