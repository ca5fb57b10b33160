/**
 * Any constants for locale-dependant strings
 *
 *
 */
public class CStr {

    /**
     * Each constant up to MENU is a distinct index for one string, counting up from www at zero;
     * the two *_COUNT fields below are sizes rather than indices.
     */
    public final static int www       =  0;
    public final static int INSTANT_GP =  1;
    public final static int CUSTOM_GP  =   2;
    public final static int CHAMPIONSHIP  = 3;
    public final static int PRACTICE =     4;
    public final static int OPTIONS =      5;
    public final static int HELP  =        6;
    public final static int ABOUT =        7;
    public final static int EXIT   =       8;
    /**
     * SELECT_TRACK through PLAYED take indices 9 to 17 with no gaps, so the value of each
     * neighbour follows from the one before.
     */
    public final static int SELECT_TRACK =9; 
    public final static int LAPS =         10;
    public final static int LENGTH  =     11;
    public final static int DESCRIPTION =  12;
    public final static int ADVICE   =     13;
    public final static int POLES =       14; 
    public final static int WINS        =  15;
    public final static int TOTAL_PTS   =  16;
    public final static int PLAYED      =  17;
    
    /**
     * The sixteen track names from AUSTRALIA (18) to JAPAN (33) are consecutive, so the n-th of
     * them, counting from zero, sits at AUSTRALIA + n; for example AUSTRALIA + 3 = 21, which is
     * SAN_MARINO.
     */
    public final static int AUSTRALIA  =  18;
    public final static int MALAYSIA    =  19;
    public final static int BRASIL       = 20;
    public final static int SAN_MARINO    =21;
    public final static int SPAIN        = 22;
    public final static int AUSTRIA      = 23;
    public final static int MONACO        =24;
    public final static int CANADA         =25;
    public final static int EUROPE        = 26; 
    public final static int GREAT_BRITAIN =  27;
    public final static int FRANCE       =28;
    public final static int GERMANY    =  29;
    public final static int HUNGARY    =  30;
    public final static int ITALY    =   31;
    public final static int USA        =  32;
    public final static int JAPAN        = 33;

    /**
     * OPPONENTS through RESET_DEFAULTS (34 to 39) continue the sequence; ON and OFF follow as 40
     * and 41.
     */
    public final static int OPPONENTS     = 34;
    public final static int DIFFICULTY    = 35;
    public final static int TIRE_GRIP    = 36;
    public final static int CAR_FAILURE    = 37; 
    public final static int CAR_DAMAGE    = 38;
    public final static int RESET_DEFAULTS =39;
    public final static int ON            =40;

    public final static int OFF            =41;
    public final static int EASY              =42;
    public final static int NORMAL            =43;
    public final static int HARD              =44;
    public final static int ARCADE            =45;

    public final static int REALISTIC            =46;

    /**
     * EMPTY is an index like its neighbours, number 47, and sits between the difficulty names and
     * the car setup names.
     */
    public final static int EMPTY             =47;

    public final static int WINGS             =48;
    public final static int SUSPENSION        =49;
    public final static int ACCELERATION      =50;
    public final static int TRANSMISSION      =51;
    public final static int BRAKE            =52;
    public final static int TIRES        =53;
    public final static int AUTOMATIC     =54;
    public final static int MANUAL        =55;
    public final static int SOFT          =56;
    public final static int MEDIUM        =57;
    public final static int CIRC_INFO    = 58;
    public final static int HISTORY    = 59;
    public final static int CAR_SETUP = 60;
    public final static int STRATEGY   = 61;
    public final static int RACE_OPTIONS = 62; 
    /**
     * LAPS1 opens a range whose size is LAPS1_COUNT: 63 + 16 = 79, so its last index is 78 and the
     * range ends before LENGTH1 at 80.
     */
    public final static int LAPS1 =          63;
    /**
     * LAPS1_COUNT is a size, not a string index; its value 16 is the same as TOTAL_PTS, so using
     * it on its own as an index would select that string.
     */
    public final static int LAPS1_COUNT = 16;
    /**
     * LENGTH1 opens a range of LENGTH1_COUNT indices: 80 + 16 = 96, so it covers 80 to 95 and
     * stays below DESC1 at 97.
     */
    public final static int LENGTH1 =          80;
    /**
     * Like LAPS1_COUNT, this count of 16 equals the index of TOTAL_PTS and is meant as a size
     * only.
     */
    public final static int LENGTH1_COUNT = 16;
    public final static int DESC1  =     97;
    public final static int PIT_STOP  =     98;
    /**
     * The lap and fuel indices for the two pit stops alternate, so each stop's lap is directly
     * followed by its fuel, and the second stop is two places after the first (99 to 101, 100 to
     * 102).
     */
    public final static int PIT_STOP_LAP1  =     99;
    public final static int PIT_STOP_FUEL1 =     100;
    public final static int PIT_STOP_LAP2  =     101;
    public final static int PIT_STOP_FUEL2 =     102;
    public final static int STRATEGY6   =     103;
    public final static int YES  =     104;
    public final static int NO  =     105;
    public final static int SOUND  =     106;
    public final static int VIBRATION  =     107;
    public final static int LAPS_NO  =     108;
    /**
     * FOUR, SIX and EIGHT are the indices 109 to 111 and follow LAPS_NO at 108.
     */
    public final static int FOUR  =     109;
    public final static int SIX  =     110;
    public final static int EIGHT  =     111;
    public final static int MORE  =     112;
    public final static int BACK  =     113;
    public final static int SELECT  =     114;
    public final static int RESUME  =     115;
    public final static int MAIN_MENU  =     116;
    public final static int PAUSE  =     117;
    public final static int CONFIRME_MESSAGE  =     118;
    public final static int EXIT_MESSAGE  =     119;
    public final static int FUEL  =     120;
    public final static int PODIUM  =     121;
    public final static int RESULTS  =     122;
    public final static int NEXT  =     123;
    public final static int OUT_OF_FUEL  =     124;
    public final static int LAST_POSITION  =125;
    /**
     * VERSION sits at ABOUT1 + 1 (127), between ABOUT1 and ABOUT3, so the ABOUT block 126 to 130
     * has no ABOUT2 name.
     */
    public final static int ABOUT1  =126;
    public final static int VERSION  =127;
    public final static int ABOUT3  =128;
    public final static int ABOUT4  =129;
    public final static int ABOUT5  =130;
    public final static int COPYRIGHT  =131;
    public final static int COPYRIGHT1  =132;
    public final static int COPYRIGHT2  =133;
    public final static int CURRENT_TRACK  =134;
    public final static int ENABLE_SOUNDS_INTRO  =135;
    /**
     * HELP1 to HELP5 take indices 136 to 140 with no gaps, so HELP1 + k, for k from 0 to 4, gives
     * the k-th help string after the first.
     */
    public final static int HELP1  =136;
    public final static int HELP2  =137;
    public final static int HELP3  =138;
    public final static int HELP4  =139;
    public final static int HELP5  =140;
    /**
     * BAHRAIN, TURKEY and CHINA (141 to 143) lie outside the AUSTRALIA to JAPAN block, so a loop
     * over AUSTRALIA + n for n below 16 never reaches them.
     */
    public final static int BAHRAIN  =141;
    public final static int TURKEY  =142;
    public final static int CHINA  =143;
    public final static int NEW  =144;
    public final static int CONTINUE  =145;
    /**
     * EVENT1 to EVENT10 take indices 146 to 155 with no gaps; EVENT1 + 9 = 155 gives EVENT10.
     */
    public final static int EVENT1  =146;
    public final static int EVENT2  =147;
    public final static int EVENT3  =148;
    public final static int EVENT4  =149;
    public final static int EVENT5  =150;
    public final static int EVENT6  =151;
    public final static int EVENT7  =152;
    public final static int EVENT8  =153;
    public final static int EVENT9  =154;
    public final static int EVENT10  =155;
    public final static int PRESS5  =156;
    public final static int PRESS51  =157;
    public final static int LOADING  =158;
    public final static int START_POS  =159;
    public final static int TIME  =160;
    public final static int MAX_SPEED  =161;
    public final static int KMH  =162;
    public final static int RESIGNED  =163;
    public final static int YOU  =164;
    public final static int QUALIFICATIONS  =165;
    public final static int RESTART  =166;
    /**
     * PILOT1 to PILOT22 take indices 167 to 188 with no gaps, so the driver at zero-based position
     * p is PILOT1 + p, for p from 0 to 21.
     */
    public final static int PILOT1  =167;
    public final static int PILOT2  =168;
    public final static int PILOT3  =169;
    public final static int PILOT4  =170;
    public final static int PILOT5  =171;
    public final static int PILOT6  =172;
    public final static int PILOT7  =173;
    public final static int PILOT8  =174;
    public final static int PILOT9  =175;
    public final static int PILOT10  =176;
    public final static int PILOT11  =177;
    public final static int PILOT12  =178;
    public final static int PILOT13  =179;
    public final static int PILOT14  =180;
    public final static int PILOT15  =181;
    public final static int PILOT16  =182;
    public final static int PILOT17  =183;
    public final static int PILOT18  =184;
    public final static int PILOT19  =185;
    public final static int PILOT20  =186;
    public final static int PILOT21  =187;
    public final static int PILOT22  =188;
    public final static int PLAYER_NAME  =189;
    public final static int OK  =190;
    public final static int DEL  =191;
    public final static int BEST_LAP_TIME  =192;
    public final static int CONGRATS  =193;
    public final static int SILVER_CUP  =194;
    public final static int BRONZE_CUP  =195;
    public final static int PLACE  =196;
    
    /**
     * GOLD_CUP comes after PLACE at 197, while SILVER_CUP and BRONZE_CUP sit earlier at 194 and
     * 195.
     */
    public final static int GOLD_CUP  =197;
    /**
     * MENU holds the largest index, 198, so a string table must hold at least 199 entries for
     * every constant to select an element.
     */
    public final static int MENU  =198;

}
