-- The test-case database that the simulator's Loader and the results viewer read.
-- Run from the project root with Derby's ij (see README.md); it makes ./testCases.
CONNECT 'jdbc:derby:testCases;create=true';

CREATE TABLE "operands" (
    "pairID" BIGINT NOT NULL PRIMARY KEY,
    "operand1" BIGINT,
    "operand2" BIGINT,
    "expectedSum" BIGINT
);

CREATE TABLE "ADDTestCases" (
    "ADDTestCasesID" BIGINT NOT NULL PRIMARY KEY,
    "pairID" BIGINT REFERENCES "operands" ("pairID"),
    "executableFile" BLOB
);

DISCONNECT;
EXIT;
