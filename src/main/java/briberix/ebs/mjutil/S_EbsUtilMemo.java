/*
 * Collects the codes referenced by formulas in a memo. ebsGetCode_All splits the memo into CRLF
 * lines, strips ";" comments and cuts each line into comma-separated blocks with ebsGet1Block.
 * ebsWaveCharToFunction then rewrites ~code.X~ regions and #-variables into function calls,
 * collecting codes as it goes. S_FunctionSrch walks the calls named by ebsSetMemoFunction for the
 * gubun, and getEbsCodeFromFunction takes the quoted code from each call after ebsRemoveApst
 * strips '...' parts. All parsers decide "inside a literal" by the parity of double- and
 * single-quote counts, and codes travel as x01-separated text that is de-duplicated at the end.
 */
package briberix.ebs.mjutil;

import java.util.Hashtable;
import java.util.Vector;

public class S_EbsUtilMemo {
    /**
     * Description 	: AGubun에 따라 memo내에서 사용할 내장펑션 리스트를 정의한다
    */
    public static void ebsSetMemoFunction(Vector<String> Z_FTAB, String AGubun) {
        // Each recognised gubun clears the vector before filling it, so earlier contents are
        // replaced. An unknown gubun leaves the vector as it was, which in ebsGetCode_All means an
        // empty list and no function calls found. Entries keep the "(" so that LA( and LARATE( are
        // told apart.
        if (AGubun.equals("MACRO")) {
            Z_FTAB.clear();
            Z_FTAB.add("LA(");
            Z_FTAB.add("LA0(");
            Z_FTAB.add("LA1(");
            Z_FTAB.add("LA2(");
            Z_FTAB.add("LA3(");
            Z_FTAB.add("MA(");
            Z_FTAB.add("MA0(");
            Z_FTAB.add("MA1(");
            Z_FTAB.add("MA2(");
            Z_FTAB.add("MA3(");
            Z_FTAB.add("EQ(");
            Z_FTAB.add("EQ0(");
            Z_FTAB.add("EQ1(");
            Z_FTAB.add("EQ2(");
            Z_FTAB.add("EQ3(");
            Z_FTAB.add("TOT(");
            Z_FTAB.add("TOT0(");
            Z_FTAB.add("TOT1(");
            Z_FTAB.add("TOT2(");
            Z_FTAB.add("TOT3(");
            Z_FTAB.add("QTY(");
            Z_FTAB.add("OP(");
            Z_FTAB.add("INC(");
            Z_FTAB.add("LARATE(");
            Z_FTAB.add("MARATE(");
            Z_FTAB.add("EQRATE(");
            Z_FTAB.add("CODE(");
            Z_FTAB.add("DES(");
            Z_FTAB.add("SIZE(");
            Z_FTAB.add("UNIT(");
            Z_FTAB.add("TID(");
            Z_FTAB.add("TNO(");
            Z_FTAB.add("SPY(");
            Z_FTAB.add("TUNIT(");
            Z_FTAB.add("AUTO(");
            Z_FTAB.add("SOS(");
            Z_FTAB.add("BIGO(");
            Z_FTAB.add("SCODE(");
            Z_FTAB.add("QCODE(");
            return;
        }

        // QTY formulas only see the quantity function plus the descriptive lookups.
        if (AGubun.equals("QTY")) {
            Z_FTAB.clear();
            Z_FTAB.add("QTY(");
            Z_FTAB.add("CODE(");
            Z_FTAB.add("DES(");
            Z_FTAB.add("SIZE(");
            Z_FTAB.add("BIGO(");
            Z_FTAB.add("SCODE(");
            return;
        }

        // COST adds the underscore variants and the G-prefixed grid functions to the cost
        // functions.
        if (AGubun.equals("COST")) {
            Z_FTAB.clear();
            Z_FTAB.add("LA(");
            Z_FTAB.add("MA(");
            Z_FTAB.add("EQ(");
            Z_FTAB.add("LA_(");
            Z_FTAB.add("MA_(");
            Z_FTAB.add("EQ_(");
            Z_FTAB.add("TOT(");
            Z_FTAB.add("TOT_(");
            Z_FTAB.add("QTY(");
            Z_FTAB.add("OP(");
            Z_FTAB.add("INC(");
            Z_FTAB.add("CODE(");
            Z_FTAB.add("DES(");
            Z_FTAB.add("SIZE(");
            Z_FTAB.add("UNIT(");
            Z_FTAB.add("TID(");
            Z_FTAB.add("TNO(");
            Z_FTAB.add("SPY(");
            Z_FTAB.add("BIGO(");
            Z_FTAB.add("SCODE(");
            Z_FTAB.add("GEVAL(");
            Z_FTAB.add("GCELL(");
            Z_FTAB.add("GVLOOKUP(");
            Z_FTAB.add("GSUM(");
            Z_FTAB.add("GAVR(");
            Z_FTAB.add("GMIN(");
            Z_FTAB.add("GMAX(");
            Z_FTAB.add("GCOMBO(");
            return;
        }

        // Same as COST without CODE, DES, SIZE, UNIT, TID, TNO, BIGO and SCODE.
        if (AGubun.equals("CALCCOST")) {
            Z_FTAB.clear();
            Z_FTAB.add("LA(");
            Z_FTAB.add("MA(");
            Z_FTAB.add("EQ(");
            Z_FTAB.add("LA_(");
            Z_FTAB.add("MA_(");
            Z_FTAB.add("EQ_(");
            Z_FTAB.add("TOT(");
            Z_FTAB.add("TOT_(");
            Z_FTAB.add("QTY(");
            Z_FTAB.add("OP(");
            Z_FTAB.add("INC(");
            Z_FTAB.add("SPY(");
            Z_FTAB.add("GEVAL(");
            Z_FTAB.add("GCELL(");
            Z_FTAB.add("GVLOOKUP(");
            Z_FTAB.add("GSUM(");
            Z_FTAB.add("GAVR(");
            Z_FTAB.add("GMIN(");
            Z_FTAB.add("GMAX(");
            Z_FTAB.add("GCOMBO(");
            return;
        }
    }

    /**
     * Description 	: memo에서 code리스트를 얻는다 (중복이 제거된 리스트)
     * @param AMemo
     * @param AList   	: 얻어온 코드리스트
     * @param AGubun	: (MACRO/COST/QTY/CALCCOST)
    */
    public static boolean ebsGetCodeListFromMemo(String AMemo, Hashtable<String, String> AList, String AGubun) {
        int i = 0;
        // AList is not cleared, so codes accumulate across calls and the hashtable keys
        // de-duplicate them. The result is true only when code text was found and split into at
        // least one element.
        String cList = ebsGetCode_All(AMemo, AGubun);
        if (!cList.isEmpty()) {
            String[] sNewList = S_MjUtil.getListFromText(cList, S_Constant.x01);
            if (sNewList.length != 0) {
                String cCode;
                for (String sNewList1 : sNewList) {
                    cCode = sNewList1;
                    if (!cCode.isEmpty()) {
                        AList.put(cCode, "");
                    }
                }
                i = 1;
            }
        }
        return i != 0;
    }

    public static String ebsGetCode_All(String AMemo, String AGubun) {
        // 메모함수리스트를 작성한다
        Vector<String> sFuncList = new Vector<>();
        ebsSetMemoFunction(sFuncList, AGubun);
        // One searcher is built per call from the function list chosen above and is reused for
        // every block.
        S_FunctionSrch oEbsFunctionSrch = new S_FunctionSrch(sFuncList);

        StringBuilder oResult = new StringBuilder();

        // oLine holds the unread rest of the current line; ebsGet1Block consumes it one block at a
        // time.
        StringBuilder oLine = new StringBuilder(); // 검색하는 라인
        StringBuilder oBlock = new StringBuilder(); // 수식 입력값
        StringBuilder oCodeList = new StringBuilder(); // 수식중에서 발견된 코드리스트

        // 1.<cr><lf>를 기준으로 라인이 자른다
        String[] sList = S_MjUtil.getListFromText(AMemo, S_Constant.CRLF);
        for (String cLine : sList) {
            cLine = S_MjUtil.trim(cLine);
            if (cLine.isEmpty()) {
                continue;
            }

            // ; 이후의 문자열은 주석처리한다 (ex. PNU2+2.내부단납 ; LA2 MA2 EQ2 미사용)
            if (S_MjUtil.pos(";", cLine) > 0) {
                // Everything from the first ";" is dropped as a comment before the line is split
                // into blocks.
                cLine = S_MjUtil.trim(S_MjUtil.leftOf(cLine, ";"));
            }

            // 검색하는 라인
            oLine.setLength(0); // 한번사용한 변수는 초기화한 후 사용
            // If ebsGet1Block returns false (odd single quotes with no top-level comma), the while
            // loop stops and the rest of this line is not scanned.
            oLine.append(cLine);

            // 수식과 값이 , 단위로 oBlock에 리턴된다
            while (oLine.length() != 0 && ebsGet1Block(oLine, oBlock)) {
                // 수식의 wave char(~)를 함수로 변환한다 (ex. "~AA.L~" --> LA("AA"))
                // 발견된 코드는 oCodeList에 들어간다
                if (!ebsWaveCharToFunction("", oBlock, oCodeList)) {
                    // 변환에 실패해도 계속 진행한다
                }
                // Each code already ends with x01, so appending the builder keeps the separators.
                // ebsWaveCharToFunction resets it per block, and on failure (unclosed ~) the codes
                // found before the failure are still kept here.
                if (oCodeList.length() > 0) {
                    oResult.append(oCodeList);
                }

                // 수식이다..
                oEbsFunctionSrch.SetLine(oBlock.toString());
                while (oEbsFunctionSrch.Next()) {
                    String cFunc = oEbsFunctionSrch.GetFunc(); // 함수가 나온다
                    // Single-quoted parts are removed first so they cannot supply a quote; passing
                    // false drops a trailing ".n" sequence from the code.
                    String cCodeList = getEbsCodeFromFunction(ebsRemoveApst(cFunc), false);
                    if (!cCodeList.isEmpty()) {
                        oResult.append(cCodeList).append(S_Constant.x01);
                    }
                }
            }

        } // 1line

        // 맨 마지막 구분자를 삭제한다
        String cResult = S_MjUtil.deleteLastChar(oResult.toString());

        // 중복이 제거된 리스트리턴..
        return S_MjUtil.deleteDuplicateText(cResult, S_Constant.x01);
    }

    // z_in의 수식을 , 단위로 하나씩 잘라서 z_out에 넣어준다
    // (따옴표, ~~, (), {} 안의 ,는 구분자로 보지 않는다)
    public static boolean ebsGet1Block(StringBuilder z_in, StringBuilder z_out) {
        // Returns one top-level comma-separated block in z_out and removes it from z_in. E.g. z_in
        // LA("A,B"),2: the comma at index 5 is inside double quotes and is skipped, and the one at
        // index 9 gives z_out LA("A,B") and z_in 2; the next call finds no comma, moves 2 out and
        // empties z_in. With no comma at all, the whole input is returned even if the quotes are
        // unbalanced.
        z_out.setLength(0);
        if (z_in.indexOf(",") < 0) { // 콤마가 없으면
            z_out.append(z_in);
            z_in.setLength(0);
            return true;
        }

        boolean bRetVal = true;

        int nApst = 0; // single quote counter
        int nQuot = 0; // double quote counter
        int nEye = 0; // '~'의 갯수
        int nPara = 0; // '('의 갯수
        int nEmbr = 0; // '{'의 갯수

        for (int i = 0; i < z_in.length(); i++) {
            char c = z_in.charAt(i);
            // A double quote counts only outside single quotes and vice versa; ~ counts only
            // outside both; brackets count only outside ~ pairs, so a comma splits only at even
            // parities with zero bracket depth.
            if (c == '"' && nApst % 2 == 0) {
                nQuot++;
            } else if (c == '\'' && nQuot % 2 == 0) {
                nApst++;
            } else if (c == '~' && nQuot % 2 == 0 && nApst % 2 == 0) {
                nEye++;
            } else if (c == '(' && nQuot % 2 == 0 && nApst % 2 == 0 && nEye % 2 == 0) {
                nPara++;
            } else if (c == ')' && nQuot % 2 == 0 && nApst % 2 == 0 && nEye % 2 == 0) {
                nPara--;
            } else if (c == '{' && nQuot % 2 == 0 && nApst % 2 == 0 && nEye % 2 == 0) {
                nEmbr++;
            } else if (c == '}' && nQuot % 2 == 0 && nApst % 2 == 0 && nEye % 2 == 0) {
                nEmbr--;
            } else if (c == ',' && nQuot % 2 == 0 && nApst % 2 == 0 && nEye % 2 == 0 && nPara == 0 && nEmbr == 0) {
                // ","발견
                String cOut = S_MjUtil.copy(z_in.toString(), 1, i);
                // copy from 1 for i characters takes exactly the chars before the comma (i is
                // 0-based), and the delete also removes the comma.
                z_out.append(cOut);
                z_in.delete(0, i + 1);
                return bRetVal;
            }
        }

        // 못찾았다면..
        if (nApst % 2 == 0) { // single quote 가 짝수이다..
            z_out.append(z_in);
            z_in.setLength(0);
        } else {
            // With an odd single-quote count and no top-level comma, z_in is left untouched and
            // z_out stays empty.
            bRetVal = false;
        }
        return bRetVal;
    }

    // 수식중의 ~code.IDENTI~ 를 LA(/MA(/EQ(/TOT(/QTY( 함수로, #이 들어간 변수명을 GEVAL(로 변환하고
    // 발견된 code를 z_CodeList에 넣어준다
    public static boolean ebsWaveCharToFunction(String ACostEvalType, StringBuilder z_out, StringBuilder z_CodeList) {
        // code 리스트를 초기화한다
        z_CodeList.setLength(0);
        
        int nQuot = 0; // double quote counter
        int nApst = 0; // apostrophe counter
        int nEye = 0; // wave counter
        // Holds the 1-based position of the opening ~; because positions start at 1, zero can mean
        // "outside a ~~ region".
        int n_Bpos = 0; // ~~로 둘러쌓인 영역의 시작위치
        StringBuilder c_Result = new StringBuilder(); // 최종 수식 결과
        
        // ~~ 로 둘러쌓인 내용을 함수로 바꾸어 준다
        class TSubFunc {
            /**
             * Turns the upper-cased text between two ~ into a call and records its code. "AA"
             * gives TOT("AA"); "AA.L" gives LA("AA") with code AA; "AA." or "AA.T" gives
             * TOT("AA"); "AA.1" gives TOT("AA.1") with code AA; "AA.X" or "AA.0" gives TOT("AA.X")
             * or TOT("AA.0") with the whole text as code; "" or "." gives TOT(). QTY( replaces
             * TOT( only when ACostEvalType is "QTY", which ebsGetCode_All never passes, since it
             * passes "".
             */
            private String _Convert2Function(String AData, String ACostEvalType, StringBuilder z_CodeList) {
                // n_DotPos
                // = 0 이면 code색인으로만 이루어진 것이다
                // > 0 이면 code색인.IDENTI 형태로 이루어진 것이다
                int n_DotPos = S_MjUtil.rat(".", AData);
                String c_OutStr;
                String c_Result;

                if (!S_MjUtil.trim(AData).isEmpty() && !AData.equals(".")) { // 정말 내용있다..처리요망..
                    if (n_DotPos == 0) { // 시트상수형태이다
                        z_CodeList.append(AData).append(S_Constant.x01);
                        c_OutStr = "\"" + AData + "\"";
                        if (ACostEvalType.equals("QTY")) {
                            c_Result = "QTY(";
                        } else {
                            c_Result = "TOT(";
                        }
                    } else {
                        String cCode;
                        String c_Identi;
                        int nNum;
                        c_OutStr = "";

                        // code 획득
                        cCode = S_MjUtil.trim(S_MjUtil.copy(AData, 1, n_DotPos - 1));
                        if (cCode.isEmpty()) {
                            c_OutStr = "";
                        } else {
                            c_OutStr = "\"" + cCode + "\"";
                        }

                        // identi 획득
                        c_Identi = S_MjUtil.copy(AData, n_DotPos + 1, 999).toUpperCase().trim();
                        if (c_Identi.equals("L") || c_Identi.equals("LA")) {
                            c_Result = "LA(";
                        } else if (c_Identi.equals("M") || c_Identi.equals("MA")) {
                            c_Result = "MA(";
                        } else if (c_Identi.equals("E") || c_Identi.equals("EQ")) {
                            c_Result = "EQ(";
                        } else if (c_Identi.isEmpty() || c_Identi.equals("T") || c_Identi.equals("TOT")) {
                            if (ACostEvalType.equals("QTY")) {
                                c_Result = "QTY(";
                            } else {
                                c_Result = "TOT(";
                            }
                        } else {
                            // Only a positive integer counts as a sequence number, so "AA.0" and
                            // negative values fall into the whole-text branch.
                            nNum = S_MjUtil.str2intDef(c_Identi, -999);
                            if (nNum > 0) {
                                // 숫자이면 (ex. 재질.1) 점 앞부분이 code이다
                                cCode = S_MjUtil.copy(AData, 1, n_DotPos - 1).trim();
                                c_OutStr = "\"" + AData + "\"";
                            } else {
                                // 숫자가 아니면 전체가 code이다
                                cCode = AData;
                                c_OutStr = "\"" + AData + "\"";
                            }
                            if (ACostEvalType.equals("QTY")) {
                                c_Result = "QTY(";
                            } else {
                                c_Result = "TOT(";
                            }
                        }
                        // 여기서 cCode가 자동조달용 codelist에 들어간다
                        if (!cCode.trim().isEmpty()) {
                            // A code that is empty after trimming, as in ".L", is not recorded,
                            // though the call LA() is still produced.
                            z_CodeList.append(cCode).append(S_Constant.x01);
                        }
                    }
                } else { // 내용이 없는 경우
                    c_OutStr = "";
                    if (ACostEvalType.equals("QTY")) {
                        c_Result = "QTY(";
                    } else {
                        c_Result = "TOT(";
                    }
                }

                // 최종결과 리턴
                return c_Result + c_OutStr + ")";
            }
        }
        TSubFunc gSubFunc = new TSubFunc();
        
        char cPre = 0; // 직전에 처리한 문자
        boolean bStartVar = false; // 변수명을 읽는 중인지
        String cSANVAR = ""; // 읽고 있는 변수명
        
        String c_Content;
        // i runs 1-based over the block; e.g. in ~AA.L~+1 the opening ~ sets n_Bpos 1, and the
        // closing ~ at i 6 gives length 4, copying AA.L from position 2, which becomes LA("AA").
        for (int i = 1; i <= z_out.length(); i++) {
            char c = z_out.charAt(i - 1);

            if (c == '"' && nApst % 2 == 0) {
                nQuot++;
            } else if (c == '\'' && nQuot % 2 == 0) {
                nApst++;
            } else if (c == '~' && nQuot % 2 == 0 && nApst % 2 == 0) {
                nEye++;
                if (nEye % 2 == 1) { // 홀수번째의 "~"이므로..
                    // ~~으로 둘러쌓인 영역이 시작되었으므로.. 그 위치를 고정해둔다
                    n_Bpos = i;
                } else {
                    // 이쪽이 ~~으로 둘러쌓인 영역이 끝난 위치이다
                    // ~~의 범위안에 들어있었던 내용을 function으로 처리해준다
                    int nLength = i - n_Bpos - 1;
                    c_Content = S_MjUtil.copy(z_out.toString(), n_Bpos + 1, nLength).trim().toUpperCase();
                    String c_NewOut = gSubFunc._Convert2Function(c_Content, ACostEvalType, z_CodeList);
                    c_Result.append(c_NewOut);

                    n_Bpos = 0;
                }
                // A ~ also ends any variable being read, and the ~ itself is never copied into the
                // result because the whole region is replaced by the call.
                bStartVar = false;
                cPre = c;
                continue;
            }

            // Quote counters were updated above without continue, so quote characters themselves
            // also reach these branches; an opening double quote is copied here and a closing one
            // by the delimiter path below.
            if (n_Bpos != 0) { // ~~ 영역 안은 건너뛴다
                cPre = c;
                bStartVar = false;
            } else if (nQuot % 2 == 1) { // 처리제외임 (문자열상수임)
                c_Result.append(c);
                cPre = c;
                bStartVar = false;
            } else { // 변수가 들어갈 수 있는 부분임
                // 변수명은 구분자 바로 뒤에서 #, 숫자, 영문자로 시작한다
                if (
                        !(cPre == 0 || cPre == ' ' || cPre == ',' || cPre == '\''
                        || cPre == '*' || cPre == '/' || cPre == '+' || cPre == '-'
                        || cPre == '%' || cPre == '^'
                        || cPre == '=' || cPre == '?' || cPre == ':'
                        || cPre == '(' || cPre == ')' || cPre == '{' || cPre == '}')
                        || !(c == '#' || (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z'))
                ) {
                    if (bStartVar && (c == '#' || c == '_' || (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z'))) {
                        // 변수명이 계속된다
                        cSANVAR = cSANVAR + c;
                    } else {
                        // 변수명이 끝났으므로 변수명처리해준다
                        // #이 들어있으면 GEVAL로 처리하고 나머지는 그대로 넣어준다
                        if (bStartVar) {
                            if (S_MjUtil.pos("#", cSANVAR) > 0) {
                                c_Result.append("GEVAL(\"" + cSANVAR + "\")");
                                // #로 시작하는 경우는 code리스트에 넣어주지 않는다
                                if (!S_MjUtil.firstChar(cSANVAR).equals("#")) {
                                    // Only the part before the first # is recorded as a code;
                                    // names starting with # record nothing.
                                    z_CodeList.append(S_MjUtil.leftOf(cSANVAR, "#")).append(S_Constant.x01);
                                }
                            } else { // 변수명이 아닌부분임
                                c_Result.append(cSANVAR);
                            }
                        }
                        bStartVar = false;
                        cSANVAR = "";
                        c_Result.append(c);
                    }
                } else if (bStartVar) {
                    cSANVAR = cSANVAR + c;
                } else {
                    // 변수명의 시작
                    cSANVAR = S_MjUtil.char2str(c);
                    bStartVar = true;
                }
                cPre = c;
            }
        }
        
        // ~~으로 둘러쌓인 영역이 닫히지 않았으면 실패
        if (n_Bpos != 0) { return false; }
        
        // Flushes a name that runs to the end of the block, using the same GEVAL rule as inside
        // the loop.
        if (bStartVar) {
            // 남아있는 변수명처리해준다
            if (S_MjUtil.pos("#", cSANVAR) > 0) {
                c_Result.append("GEVAL(\"" + cSANVAR + "\")");
                // #로 시작하는 경우는 code리스트에 넣어주지 않는다
                if (!S_MjUtil.firstChar(cSANVAR).equals("#")) {
                    z_CodeList.append(S_MjUtil.leftOf(cSANVAR, "#")).append(S_Constant.x01);
                }
            } else { // 변수명이 아닌부분임
                c_Result.append(cSANVAR);
            }
        }
        
        // 최종결과를 되돌린다
        z_out.setLength(0);
        z_out.append(c_Result);
        
        return true;
    }

    // 수식중에서 '<content>' 부분을 제거한다 (따옴표가 짝이 맞지 않으면 AData를 그대로 리턴한다)
    public static String ebsRemoveApst(String AData) {
        // Removes each '...' section outside double quotes, including its quotes. When both
        // neighbours are *, the left one is dropped as well, so A*'x'*B gives A*B. An odd number
        // of single quotes returns the input unchanged.
        int nQuot = 0; // double quote counter
        int nApst = 0; // apostrophe counter
        char c;
        int n_BPos = 0;
        StringBuilder oResult = new StringBuilder();

        for (int i = 0; i < AData.length(); i++) {
            c = AData.charAt(i);
            if (c == '"' && nApst % 2 == 0) {
                nQuot++;
            } else if (c == '\'' && nQuot % 2 == 0) {
                nApst++;
                if (nApst % 2 != 1) {
                    String z_i1 = S_MjUtil.lastChar(S_MjUtil.trimRight(oResult.toString()));
                    // i is 0-based, so the 1-based copy from i+2 starts right after the closing
                    // quote; the text is left-trimmed to find the next visible character.
                    String z_i2 = S_MjUtil.copy(AData, i + 2, AData.length());
                    z_i2 = S_MjUtil.firstChar(S_MjUtil.trimLeft(z_i2));

                    // 앞뒤가 모두 *이면 앞의 *를 제거한다
                    if (z_i1.equals("*") && z_i2.equals("*")) {
                        String cTrimmed = S_MjUtil.deleteLastChar(S_MjUtil.trimRight(oResult.toString()));
                        oResult.setLength(0); // 초기화
                        oResult.append(cTrimmed);
                    }
                    n_BPos = 0;
                    continue;
                } else {
                    n_BPos = i;
                }
            }
            if (n_BPos == 0) {
                oResult.append(c);
            }
        }// len(AData)

        if (nApst % 2 == 0) { // 짝수임
            return oResult.toString();
        } else {
            return AData;
        }
    }

    // 함수 문자열의 첫 "..." 안에서 code를 얻는다
    // (# 이후는 제거하고, ASeqInclude가 false이면 .숫자 부분도 제거한다)
    public static String getEbsCodeFromFunction(String AFunc, boolean ASeqInclude) {
        // pos is 1-based, so using it as a 0-based start index begins just after the opening
        // quote. The code is the text up to the next quote, upper-cased and cut at #; e.g.
        // TOT("ab.2#x") gives AB when ASeqInclude is false. No quote, or no closing quote, gives
        // "".
        int nPos = S_MjUtil.pos("\"", AFunc);
        if (nPos == 0) {
            return "";
        }
        StringBuilder oResult = new StringBuilder();
        for (int i = nPos; i < AFunc.length(); i++) {
            if (AFunc.charAt(i) != '"') { // double quote가 아니면
                oResult.append(AFunc.charAt(i));
                continue;
            }

            String s = S_MjUtil.trim(oResult.toString()).toUpperCase();

            // # 이 포함된 상태이면 # 이후는 제거한다
            if (S_MjUtil.pos("#", s) > 0) {
                s = S_MjUtil.leftOf(s, "#");
            }

            if (!ASeqInclude) {
                nPos = S_MjUtil.rat(".", s);
                if (nPos > 0 && S_MjUtil.str2intDef(S_MjUtil.copy(s, nPos + 1, s.length()), -999) > 0) {
                    // 마지막 . 이후가 숫자인 경우 (ex. 재질.1 --> 재질)
                    return S_MjUtil.copy(s, 1, nPos - 1);
                } else {
                    return s;
                }
            } else {
                return s;
            }
        }
        return "";
    }

}
