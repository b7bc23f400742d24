package com.jalnotor.pay4india;

/**
 * Electricity bill payment, as Gas pays gas bills (All's tab 3): Gas's screen and paths with the
 * electricity providers and the ELECTRIC surcharge.
 */
public class Electricity extends Gas {
	public Electricity() {
		gas_company = new String[] {"Select an option","BSES Rajdhani","BSES Yamuna","Tata Power Delhi","Reliance Energy Mumbai"};
		gas_opcode = new String[] {"","BRE","BYE","TPE","REE"};
		service = "ELECTRIC";
		title = "Electricity Bill Payment Response";
	}
}
