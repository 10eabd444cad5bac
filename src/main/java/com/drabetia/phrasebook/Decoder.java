package com.drabetia.phrasebook;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

//===========================================================================
public class Decoder {
//===========================================================================
//	Global variables used within the class
//===========================================================================
//		data_input					data reader over the buffer
//		buf_input					buffer for input data
//		phrase_bean					the phrasebook
//===========================================================================

	DataInputStream data_input;
	/**
	 * The file is read strictly in order: a category count, then per category its 34 words and a
	 * scenario count, per scenario 35 words and a sub scenario count, per sub scenario 34 words
	 * and a term count, then 50 words per term. Changing any word count shifts every later read.
	 */
	BufferedInputStream buf_input;
	PhraseBean phrase_bean;

//===========================================================================
//-- Constructor
//===========================================================================
//		InputStream	o_file
//		Context		o_context
//
//		- Read the categories, scenarios, sub scenarios and terms
//		- Set the unlock state of each scenario
//===========================================================================
	public Decoder(InputStream o_file, Context o_context) throws Exception {
	
	//----- variables to be used
	int k, j, category_length, scenario_length, sub_scenario_length, term_length;
	// Each position ends equal to its array's length when the name is not in that list.
	int scenario_position, paid_position;
	int scenario_index = 0;
	String scenario_id;
	String[] category_words = new String[34];
	String[] scenario_words = new String[35];
	String[] sub_scenario_words = new String[34];
	String[] term_words = new String[50];
	String[] scenario_array, paid_scenario_array, all_scenario_array;
	// Stays null until the first category is read; the scenarios of every later category are added
	// to this same bean.
	CategoryBean category_bean = null;
	
	
	//--- set up pointer to memory
	buf_input = new BufferedInputStream(o_file);
    // DataInputStream reads one byte at a time here, so the buffer keeps each read from reaching
    // the underlying stream.
    data_input = new DataInputStream(buf_input);

	// ---- get the number of categories
	category_length = readInteger();
	//----- create a new PhraseBean
	phrase_bean = new PhraseBean(1);
	
	scenario_array = o_context.getResources().getStringArray(R.array.array_scenarios_filename);
	paid_scenario_array = o_context.getResources().getStringArray(R.array.array_scenarios_filename_paid);

	// ---- Get each category
	for (int i = 0; i < category_length; i++) {

		// ---- get the category's texts
		for (int w = 0; w < category_words.length; w++) {
			category_words[w] = getDecryptedWord();
		}

		// ---- Get number of scenarios
		scenario_length = readInteger();
			
		// ---- create a new Category class, only the first category is kept
		if (category_bean == null) {
		
			// The capacity passed is the number of free scenario filenames, not the scenario count
			// read from the file.
			category_bean = new CategoryBean(category_words[0], category_words[1], category_words[2], category_words[3],
									category_words[4], category_words[5], category_words[6], category_words[7],
									category_words[8], category_words[9], category_words[10], category_words[11],
									category_words[12], category_words[13], category_words[14], category_words[15],
									category_words[16], category_words[17], category_words[18], category_words[19],
									category_words[20], category_words[21], category_words[22], category_words[23],
									category_words[24], category_words[25], category_words[26], category_words[27],
									category_words[28], category_words[29], category_words[30], category_words[31],
									category_words[32], category_words[33],
									scenario_array.length);

			phrase_bean.setCategoryBean(0, category_bean);
		}

		// Indexed by scenario_index, which keeps counting across categories, so this resource
		// lists the scenarios of every category in file order.
		all_scenario_array = o_context.getResources().getStringArray(R.array.array_scenarios_filename_all);

		// ---- Get each scenario's detail
		for (j = 0; j < scenario_length; j++) {

			for (int w = 0; w < scenario_words.length; w++) {
				scenario_words[w] = getDecryptedWord();
			}
			// Word 0 is the product id used for every database lookup below.
			scenario_id = scenario_words[0];

			// ---- position of the scenario among the free scenarios (length if not found)
			for (scenario_position = 0; scenario_position < scenario_array.length
					&& !scenario_array[scenario_position].equals(all_scenario_array[scenario_index]); scenario_position++) { }
			
			// ---- position of the scenario among the paid scenarios (length if not found)
			for (paid_position = 0; paid_position < paid_scenario_array.length
					&& !paid_scenario_array[paid_position].equals(all_scenario_array[scenario_index]); paid_position++) { }
	
			// ---- get number of sub scenarios
			sub_scenario_length = readInteger();

			//----- Create the new ScenarioBean
			ScenarioBean scenario_bean;
			// scenario_position is passed as is, including the not-found value of
			// scenario_array.length.
			scenario_bean = new ScenarioBean(scenario_words[0], scenario_words[1], scenario_words[2], scenario_words[3],
												scenario_words[4], scenario_words[5], scenario_words[6], scenario_words[7],
												scenario_words[8], scenario_words[9], scenario_words[10], scenario_words[11],
												scenario_words[12], scenario_words[13], scenario_words[14], scenario_words[15],
												scenario_words[16], scenario_words[17], scenario_words[18], scenario_words[19],
												scenario_words[20], scenario_words[21], scenario_words[22], scenario_words[23],
												scenario_words[24], scenario_words[25], scenario_words[26], scenario_words[27],
												scenario_words[28], scenario_words[29], scenario_words[30], scenario_words[31],
												scenario_words[32], scenario_words[33], scenario_words[34],
												all_scenario_array[scenario_index], sub_scenario_length,
												scenario_position);

			// ---- set the images
			scenario_bean.setImage(SharedClass.getResource(o_context, all_scenario_array[scenario_index], "drawable"), SharedClass.getResource(o_context, all_scenario_array[scenario_index] + "_long", "drawable"));
			

			// ---- check if in upgrade mode: product not stored yet, upgraded, or base created
			boolean this_upgrade_flag;
			// A scenario not yet stored, or a helper that reports upgraded, always takes the
			// upgrade branch; otherwise getCreated decides.
			if (!SharedClass.helper.isExistProduct(scenario_id)) this_upgrade_flag = true;
			else if (SharedClass.helper.getUpgraded()) this_upgrade_flag = true;
			else this_upgrade_flag = SharedClass.helper.getCreated();
			
			//----- identify how many languages is available
			String[] language_array = o_context.getResources().getStringArray(R.array.array_language_product);
			 	 
			if (this_upgrade_flag) {

				//----- upgrading is mandatory for the later paid scenarios, unless already upgraded
				boolean mandatory_flag = !SharedClass.helper.getUpgraded() && paid_position >= 7
						&& paid_position < paid_scenario_array.length;

				// A scenario absent from the paid list (paid_position equals its length) is not
				// mandatory.
				if (!mandatory_flag) {

					scenario_bean.setType("unlock");

					// Insert only for a new product; an existing one is updated instead.
					if (!SharedClass.helper.isExistProduct(scenario_id)) {
						for (int m = 0; m < language_array.length; m++) {
							SharedClass.helper.insertPaidProduct(scenario_id, 1, language_array[m]);
							scenario_bean.setUnlock(true, language_array[m]);
						}
					}
					else {
						for (int m = 0; m < language_array.length; m++) {
							SharedClass.helper.updatePaidProduct(scenario_id, language_array[m]);
							scenario_bean.setUnlock(true, language_array[m]);
						}
					}
				}

				else {

					scenario_bean.setType("upgrade");

					// ---- 	analyze the scenario
			 		if (!SharedClass.helper.isExistProduct(scenario_id)) {
			 			
			 			// ---- create the database	
			 			for (int m = 0; m < language_array.length; m++) {
							SharedClass.helper.insertPaidProduct(scenario_id, 0, language_array[m]);
							scenario_bean.setUnlock(false, language_array[m]);
						}
			 		} 
			 		else {
			 			// An existing product goes through refundPaidProduct, and every language
			 			// is marked locked.
			 			for (int m = 0; m < language_array.length; m++) {
							SharedClass.helper.refundPaidProduct(scenario_id, language_array[m]);
							scenario_bean.setUnlock(false, language_array[m]);
						}
			 		}
				}
			}
			
			else {

				scenario_bean.setType("unlock");
		 		// Each language is resolved on its own: stored state first, then whether that
		 		// language is paid, then the "main" prefix rule.
		 		for (int m = 0; m < language_array.length; m++) {
					
					if (SharedClass.helper.isExistProduct(scenario_id, language_array[m])) {
			 			// ---- take the stored state
			 			scenario_bean.setUnlock(SharedClass.helper.isPaid(scenario_id, language_array[m]), language_array[m]);
			 		} 
			 		else if (SharedClass.helper.isPaid(language_array[m])) {
			 			SharedClass.helper.insertPaidProduct(scenario_id, 1, language_array[m]);
						scenario_bean.setUnlock(true, language_array[m]);
			 		}
					else {
			 			//---- only the "main" scenarios are free
		    			if (!scenario_id.startsWith("main")) {

			 				SharedClass.helper.insertPaidProduct(scenario_id, 0, language_array[m]);
							scenario_bean.setUnlock(false, language_array[m]);
		    			}
		    			else {
			 				SharedClass.helper.insertPaidProduct(scenario_id, 1, language_array[m]);
							scenario_bean.setUnlock(true, language_array[m]);

		    			}
					}
					
					// The type only ever moves from "unlock" to "upgrade", so one locked language
					// marks the whole scenario as "upgrade".
					if (!scenario_bean.getUnlock(language_array[m])) scenario_bean.setType("upgrade");
	 			}
	 			
			}
						
			// ---- add the scenario into the category bean
			category_bean.setScenarioBean(scenario_index, scenario_bean);
			// Keeps counting across categories, since all scenarios go into the first category
			// bean.
			scenario_index++;


			// ---- Get each sub scenario's detail
			for (k = 0; k < sub_scenario_length; k++) {
	
				for (int w = 0; w < sub_scenario_words.length; w++) {
					sub_scenario_words[w] = getDecryptedWord();
				}
	
				// ---- get the number of terms
				term_length = readInteger();
	
				// ---- create a new SubScenarioBean
				SubScenarioBean sub_scenario_bean;
				sub_scenario_bean = new SubScenarioBean(sub_scenario_words[0], sub_scenario_words[1], sub_scenario_words[2],
													sub_scenario_words[3], sub_scenario_words[4], sub_scenario_words[5],
													sub_scenario_words[6], sub_scenario_words[7], sub_scenario_words[8],
													sub_scenario_words[9], sub_scenario_words[10], sub_scenario_words[11],
													sub_scenario_words[12], sub_scenario_words[13], sub_scenario_words[14],
													sub_scenario_words[15], sub_scenario_words[16], sub_scenario_words[17],
													sub_scenario_words[18], sub_scenario_words[19], sub_scenario_words[20],
													sub_scenario_words[21], sub_scenario_words[22], sub_scenario_words[23],
													sub_scenario_words[24], sub_scenario_words[25], sub_scenario_words[26],
													sub_scenario_words[27], sub_scenario_words[28], sub_scenario_words[29],
													sub_scenario_words[30], sub_scenario_words[31], sub_scenario_words[32],
													sub_scenario_words[33], term_length);
				
				//----- add the sub scenario bean
				scenario_bean.setSubScenarioBean(k, sub_scenario_bean);
	
				// ---- Get each term
				for (int m = 0; m < term_length; m++) {

					for (int w = 0; w < term_words.length; w++) {
						term_words[w] = getDecryptedWord();
					}

					// Term index m restarts at 0 for each sub scenario.
					sub_scenario_bean.setTermBean(m, new TermBean(term_words[0], term_words[1], term_words[2], term_words[3],
														term_words[4], term_words[5], term_words[6], term_words[7],
														term_words[8], term_words[9], term_words[10], term_words[11],
														term_words[12], term_words[13], term_words[14], term_words[15],
														term_words[16], term_words[17], term_words[18], term_words[19],
														term_words[20], term_words[21], term_words[22], term_words[23],
														term_words[24], term_words[25], term_words[26], term_words[27],
														term_words[28], term_words[29], term_words[30], term_words[31],
														term_words[32], term_words[33], term_words[34], term_words[35],
														term_words[36], term_words[37], term_words[38], term_words[39],
														term_words[40], term_words[41], term_words[42], term_words[43],
														term_words[44], term_words[45], term_words[46], term_words[47],
														term_words[48], term_words[49]));

				}
			}

		}
			
	}
	
		
	//-------- clear up
	buf_input.close();
	
	}

//===========================================================================
//--End of method 	Decoder
//===========================================================================

//---------------------------------------------------------------------------
//-	Method			getPhraseBean
//-	Description		return the decoded phrasebook
//---------------------------------------------------------------------------
	public PhraseBean getPhraseBean() {
	
		//----- get the phrasebean
		return this.phrase_bean;
	}			
//===========================================================================
//--End of getPhraseBean method ------------------------------------------------
//===========================================================================


//---------------------------------------------------------------------------
//-	Method			getDecryptedWord
//-	Description		read the key, the length and the bytes of a word and decode it
//---------------------------------------------------------------------------

		private String getDecryptedWord() throws Exception {
	    	
	    	int key, length;
	    	byte[] byte_array;

		// ---- get the KEY
   		key = readInteger();
 		// ---- get the length
   		length = readInteger();
   		
	    // ---- set the new byte array
	    byte_array = readEncryptedChar(length);
	    
			// Every word is stored as key, length, then the bytes, and must be read in that order.
			return wordDecoder(key, byte_array);
		}
//===========================================================================
//--End of getDecryptedWord method ------------------------------------------------
//===========================================================================

//---------------------------------------------------------------------------
//-	Method			readInteger
//-	Description		read an integer stored in 4 bytes
//---------------------------------------------------------------------------
   
	    private int readInteger() throws Exception {
	    	    	
	    	// Bytes are signed (-128 to 127) and only the first has weight 1; the other three
	    	// share weight 256, so the value is b0 + 256*(b1+b2+b3). Example: bytes 5, 1, 0, 0
	    	// give 5 + 256 = 261.
	    	int integer;
	    	
	    	//---- read integer, 4 bytes, each with 256 limit, Java contains negative byte limits (-128 to +127)
			integer = data_input.readByte() + 256 * data_input.readByte() + 256 * data_input.readByte() + 256 * data_input.readByte();
			// A sum of zero or less gets 256 added: a first byte of 0xC8 (-56) with zeros gives
			// 200, and four zero bytes give 256. readByte throws EOFException at the end of the
			// stream.
			if (integer <= 0) integer = integer + 128 + 128;
			return integer;

	    }
//===========================================================================
//--End of readInteger method ------------------------------------------------
//===========================================================================

//---------------------------------------------------------------------------
//-	Method			readEncryptedChar
//-	Description		read the given number of encrypted bytes
//---------------------------------------------------------------------------
   
	    private byte[] readEncryptedChar(int o_length) throws Exception {
	
	    	byte[] byte_array;
	    	int j;

	    	//------ update length
	    	byte_array = new byte[o_length];
	    	//---- get the data
	    	for (j = 0; j < o_length; j++) {
	    		
    			//-- get the bytes
    			byte_array[j] = data_input.readByte();
    		}
    
			return byte_array;
	    	    	 	

	   	}
//===========================================================================
//--End of readEncryptedChar method ------------------------------------------------
//===========================================================================

//---------------------------------------------------------------------------
//-	Method			wordDecoder
//-	Description		decode the bytes of a word with the key
//---------------------------------------------------------------------------
	private String wordDecoder(int o_key, byte[] o_byte_array) throws Exception {

	      int i;
	      // The last byte of each word is dropped, so a stored length of 0 makes this size -1 and
	      // throws NegativeArraySizeException.
	      byte[] decoded_array = new byte[o_byte_array.length - 1];
		// ---- put the word together by minus with KEY previously obtained, loop N-1, the last byte is dropped
	      for (i = 0; i < o_byte_array.length - 1; i++) {
	      
	            // The byte cast wraps the difference, so only the low 8 bits of the key matter;
	            // byte 107 with key 10 gives 97, and key 266 gives the same result.
	            decoded_array[i] = (byte) (o_byte_array[i] - o_key);
	      }

    		// The bytes are decoded as UTF-8 only after every byte is shifted, so a multi-byte
    		// character needs all its bytes shifted by the same key.
    		return new String(decoded_array, "UTF-8");

	}
//===========================================================================
//--End of wordDecoder method ------------------------------------------------
//===========================================================================

//===========================================================================
//--End of the decoder class ---------------------------------------------------------
//===========================================================================

}
